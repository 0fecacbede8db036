/*
 * Schedules local reminder notifications through the shared timer service and picks their text.
 * scheduleFreeCoins sets one timer with id 4 at a date the caller supplies.
 * scheduleRetentionNotifications sets timers 1 to 3 at offsets from now that come from the game
 * config. getNotificationText is called separately for each timer, so each retention timer draws
 * its own random message.
 */
package io.solsavex.app.domain

import io.solsavex.app.common.plus
import io.solsavex.app.common.days
import io.solsavex.app.common.randomItem
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.loadGameConfig
import java.util.Date

object NotificationScheduler {

    fun scheduleFreeCoins(toDate: Date) {
        ServiceLocator.timers.schedule(4,
                toDate,
                getNotificationText(NotificationType.FreeCoinsAvailable)
        )
    }

    fun scheduleRetentionNotifications() {
        // If no game config can be loaded, nothing is scheduled and the method returns without an
        // error.
        val config: GameConfig = loadGameConfig() ?: return
        // Each delay is a whole number of days added to the current time. For example, a delay of
        // 3 fires three days after this call.
        ServiceLocator.timers.schedule(
                1,
                Date() + config.retention_notification1_delay.days,
                getNotificationText(NotificationType.NoPlayInGame)
        )
        ServiceLocator.timers.schedule(
                2,
                Date() + config.retention_notification2_delay.days,
                getNotificationText(NotificationType.NoPlayInGame)
        )
        ServiceLocator.timers.schedule(
                3,
                Date() + config.retention_notification3_delay.days,
                getNotificationText(NotificationType.NoPlayInGame)
        )
    }

    fun getNotificationText(type: NotificationType): String = when (type) {
        NotificationType.FreeCoinsAvailable -> "Вернись в Слизарио и получи еще бесплатных монет за просмотр видео"
        // randomItem picks one of the four fixed messages on each call, so repeated calls can
        // return different texts.
        NotificationType.NoPlayInGame -> listOf(
                "Ты давно не играл в Слизарио, почему бы не сделать это прямо сейчас?",
                "Твои друзья уже играют в Слизарио, не отставай от них и поиграй прямо сейчас!",
                "Змеи соскучились по тебе, поиграй в Слизарио прямо сейчас.",
                "Сделай перерыв и поиграй в Слизарио!"
        ).randomItem()
    }

}
