/*
 * Sets up the in-game screen for a GameStateObserver. One scope adds the playfield table, a user
 * info panel, a performance overlay and input controls chosen by the control-type setting. Once
 * the widgets exist, the engine is sized to the window, hooked into the pre-render pass and tied
 * to screen disposal, and only then does startRound run. Steering and boost input from either
 * control widget goes straight to engine.steer and engine.queueEffect.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.Gdx
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.domain.ControlType
import io.solsavex.app.domain.UserSession
import io.solsavex.app.domain.getControlType
import io.solsavex.app.domain.startRound
import io.solsavex.app.game.GameStateObserver
import io.solsavex.app.ads.screen.JoystickControl
import io.solsavex.app.ads.screen.JoystickWidget
import io.solsavex.app.ads.screen.PerformanceOverlay
import io.solsavex.app.ads.screen.UserInfoPanel
import io.solsavex.app.ads.screen.buildTable

fun GameScreen.showGameScreen(engine: GameStateObserver) {
    createScope {
        buildTable(engine)
        // Login state is read once here, but gameArea is passed as a lambda, so the panel gets the
        // current value each time it asks.
        addWidget(UserInfoPanel(UserSession.isLoggedIn()) { engine.gameArea })
        addWidget(PerformanceOverlay(resources))
        buildControls(engine)
    }
    // Runs before startRound, so the engine already has the window size and its render hook when
    // the round begins.
    setupWindow(engine)
    startRound(this, engine)
}

private fun GameScreen.setupWindow(engine: GameStateObserver) {
    engine.resize(Gdx.graphics.width, Gdx.graphics.height)
    // The world is stepped and drawn each frame before (under) the stage.
    setPreRenderCallback { engine.render() }
    // On screen disposal, subscriptions are cleared first and the engine is disposed after.
    onDispose { engine.clearSubscriptions(); engine.dispose() }
}

private fun SceneContext.buildControls(engine: GameStateObserver) {
    // Classic gets JoystickWidget, which steers with normalizedX/Y; every other control type falls
    // through to JoystickControl, which uses stickDeltaX/Y.
    if (getControlType() == ControlType.Classic) {
        addWidget(JoystickWidget(resources)) {
            moveEvent.listen { engine.steer(normalizedX, normalizedY); false }
            // Both widgets forward boost as the current isBoosting flag, and each listener returns
            // false after forwarding.
            boostEvent.listen { engine.queueEffect(isBoosting); false }
        }
    } else {
        addWidget(JoystickControl(resources)) {
            drawEvent.listen { engine.steer(stickDeltaX, stickDeltaY); false }
            boostEvent.listen { engine.queueEffect(isBoosting); false }
        }
    }
}
