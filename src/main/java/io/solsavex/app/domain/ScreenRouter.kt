package io.solsavex.app.domain

import io.solsavex.app.common.UiException
import io.solsavex.app.common.subscribeWithCallbacks
import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.screen.screenError
import io.solsavex.app.screen.screenLobby
import io.solsavex.app.screen.screenLoginError

object ScreenRouter {

    /**
     * UiException is treated as already handled, so no fallback screen is shown; any other error
     * runs the fallback.
     */
    private fun handleError(e: Throwable, fallback: () -> Unit) {
        when (e) {
            is UiException -> { }
            else -> fallback()
        }
    }

    /**
     * Logs in through VK and opens the lobby; on failure, shows the dedicated login-error screen.
     */
    fun openLobbyOrLoginError(env: AppContext) {
        GameSession.loginVk(env)
            .subscribeWithCallbacks(
                onSuccess = { env.showScreen(::screenLobby) },
                onError = { e ->
                    handleError(e) {
                        env.showScreen(::screenLoginError)
                    }
                })
    }

    /**
     * Same login flow, but a failure shows the generic error screen.
     */
    fun openLobbyOrError(env: AppContext) {
        GameSession.loginVk(env)
            .subscribeWithCallbacks(
                onSuccess = { env.showScreen(::screenLobby) },
                onError = { e ->
                    handleError(e) {
                        env.showScreen(::screenError)
                    }
                })
    }
}
