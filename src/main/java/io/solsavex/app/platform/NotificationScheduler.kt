/*
 * Schedules a one-off alarm that starts TimerService to show the message as a notification. A
 * wall-clock date is turned into the elapsed-realtime clock that the alarm uses.
 */
package io.solsavex.app.platform

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import io.solsavex.app.infrastructure.Timers
import java.util.Date

class NotificationScheduler(private val context: Context) : Timers {
    override fun schedule(requestCode: Int, toDate: Date, message: String) {
        val targetMillis = toDate.getTime()
        val currentRealtime = SystemClock.elapsedRealtime()
        // shift the wall-clock target onto the elapsed-realtime clock
        val newElapsedRealtime = targetMillis - Date().getTime() + currentRealtime
        val intent = Intent(context, TimerService::class.java).putExtra("message", message)
        // Using the same requestCode gives the same PendingIntent, so its message extra is updated
        // and its earlier alarm is replaced.
        val pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME does not wake the device, so the alarm fires when the device is next
        // awake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, newElapsedRealtime, pendingIntent)
    }
}
