/*
 * Started by the scheduled alarm, this service shows one notification with the message from the
 * intent extra. Tapping the notification opens AndroidLauncher and dismisses it. The service is
 * never bound.
 */
package io.solsavex.app.platform

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import io.solsavex.app.AndroidLauncher
import io.solsavex.app.R

class TimerService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        TODO("not implemented")
    }

    /**
     * Any exception while building or posting the notification is printed and swallowed, so the
     * service still returns normally.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        try {
            val notification = NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name)).setContentText(intent.getStringExtra("message")).setContentIntent(contentIntent()).setAutoCancel(true).build()
            // The fixed id 1 means each new notification replaces the one before it instead of
            // stacking.
            NotificationManagerCompat.from(this).notifyIfEnabled(1, notification)
        } catch(e: Exception) {
            e.printStackTrace()
        }
        // After being killed, the system will not restart this service.
        return Service.START_NOT_STICKY
    }

    /**
     * The fixed request code and FLAG_UPDATE_CURRENT reuse one PendingIntent for every
     * notification.
     */
    private fun contentIntent(): PendingIntent? {
        val activeNotificationIntent = Intent(this, AndroidLauncher::class.java)
        val requestCode = 1
        val flags = PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getActivity(this, requestCode, activeNotificationIntent, flags)
    }
}
