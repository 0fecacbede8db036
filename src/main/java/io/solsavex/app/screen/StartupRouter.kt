/*
 * Keeps the loading scene up while the config sync runs, then configures exactly one follow-up
 * screen based on the result.
 */
package io.solsavex.app.screen

import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.common.subscribeWithCallbacks
import io.solsavex.app.domain.NotificationScheduler
import io.solsavex.app.domain.UserSession
import io.solsavex.app.domain.isProtocolV2
import io.solsavex.app.domain.syncConfigs

fun GameScreen.routeStartup() {
    createScope(LoadingMenuBuilder)

    syncConfigs().subscribeWithCallbacks { _, error ->
        // Scheduled once the sync has stored the game config the delays come from.
        if (error == null) NotificationScheduler.scheduleRetentionNotifications()
        // The branches are checked in order, so a sync error wins over the protocol and login
        // checks, and a protocol match shows the update screen even to logged-in users.
        when {
            error != null -> configure(GameScreen::showConnectionErrorToSplash)
            isProtocolV2() -> configure(GameScreen::showUpdateScreen)
            UserSession.isLoggedIn() -> configure(GameScreen::buildMenu)
            else -> configure(GameScreen::showLoginNotNowScreen)
        }
    }
}
