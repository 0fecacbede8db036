/*
 * Runs the VK login and, on success, configures the app context with the menu screen. On failure
 * it configures a connection-error screen instead. The two public methods differ only in which
 * error screen they choose: back to login or back to the lobby.
 */
package io.solsavex.app.domain

import io.solsavex.app.common.UiException
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.subscribeWithHandlers
import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.screen.buildMenu
import io.solsavex.app.screen.showConnectionErrorToLobby
import io.solsavex.app.screen.showConnectionErrorToLogin

object ScreenRouter {

    /**
     * A UiException gets no fallback, so no error screen is configured for it. Every other
     * Throwable runs the caller's fallback.
     */
    private fun handleError(e: Throwable, fallback: () -> Unit) {
        when (e) {
            is UiException -> { }
            else -> fallback()
        }
    }

    fun openLobbyOrLoginError(env: AppContext) {
        loginVk(env)
            .subscribeWithHandlers(
                onSuccess = { env.configure(GameScreen::buildMenu) },
                onFail = { e ->
                    handleError(e) {
                        env.configure(GameScreen::showConnectionErrorToLogin)
                    }
                })
    }

    fun openLobbyOrError(env: AppContext) {
        loginVk(env)
            .subscribeWithHandlers(
                onSuccess = { env.configure(GameScreen::buildMenu) },
                onFail = { e ->
                    handleError(e) {
                        env.configure(GameScreen::showConnectionErrorToLobby)
                    }
                })
    }
}
