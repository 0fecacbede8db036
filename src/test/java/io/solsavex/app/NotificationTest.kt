/*
 * Checks notification scheduling under Robolectric. After the app reaches the login screen and a
 * free-coins notice is scheduled two days ahead, four alarms must exist at 1, 2, 3 and 7 days.
 * Each alarm's intent is then fed to TimerService. The posted notification must open
 * AndroidLauncher and carry the intent's message.
 */
package io.solsavex.app

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.SystemClock
import io.solsavex.app.common.days
import io.solsavex.app.common.plus
import io.solsavex.app.domain.NotificationScheduler
import io.solsavex.app.platform.TimerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @Test
    fun firstStartSchedulesRetentionAndFreeCoinsAndTimerServiceShowsThem() {
        val context = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        startApp(1501).toLogin()
        NotificationScheduler.scheduleFreeCoins(Date() + 2.days)
        val days = alarms.scheduledAlarms.sortedBy { it.triggerAtTime }
            .map { (it.triggerAtTime - SystemClock.elapsedRealtime()) / 3600_000.0 / 24 }
        assertEquals(listOf(1.0, 2.0, 3.0, 7.0), days.map { Math.round(it).toDouble() })
        // A tolerance of 0.001 day is about 86 seconds.
        assertTrue(days.all { abs(it - Math.round(it)) < 0.001 })
        val shown = alarms.scheduledAlarms.sortedBy { it.triggerAtTime }.map { alarm ->
            val intent = shadowOf(alarm.operation).savedIntent
            assertEquals(TimerService::class.java.name, intent.component!!.className)
            // Runs the service by hand, as the alarm would, with startId 1.
            Robolectric.buildService(TimerService::class.java, intent).create().startCommand(0, 1)
            val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            // The service posts under id 1, so each iteration reads the notification it has just
            // posted.
            val notification = manager.getNotification(1)
            assertEquals(AndroidLauncher::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
            notification.extras.getString("android.text").also { assertEquals(intent.getStringExtra("message"), it) }
        }
        // Sorted by time, index 1 is the two-day free-coins alarm.
        assertEquals(NotificationScheduler.getNotificationText(io.solsavex.app.domain.NotificationType.FreeCoinsAvailable), shown[1])
        // The other three must contain the text Слизарио.
        assertTrue(shown.filterIndexed { i, _ -> i != 1 }.all { "Слизарио" in it!! })
    }
}
