package io.solsavex.app.screen

import io.solsavex.app.common.Window
import io.solsavex.app.common.createScope
import io.solsavex.app.common.subscribeWithCallbacks
import io.solsavex.app.domain.UserSession
import io.solsavex.app.domain.isProtocolV2
import io.solsavex.app.domain.syncConfigs

fun Window.routeStartup() {
    createScope(LoadingMenuBuilder)

    subscribeWithCallbacks(syncConfigs()) { _, error ->
        when {
            error != null -> navigate(Window::screenSplashError)
            isProtocolV2() -> navigate(Window::screenUpdate)
            UserSession.isLoggedIn() -> navigate(Window::screenLobby)
            else -> navigate(Window::screenLogin)
        }
    }
}
