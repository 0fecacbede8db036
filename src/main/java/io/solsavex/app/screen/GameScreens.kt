package io.solsavex.app.screen

import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.Window
import io.solsavex.app.common.createScope
import io.solsavex.app.domain.ControlType
import io.solsavex.app.domain.UserSession
import io.solsavex.app.domain.controlType
import io.solsavex.app.domain.startRound
import io.solsavex.app.game.GameStateObserver
import io.solsavex.app.ads.screen.JoystickControl
import io.solsavex.app.ads.screen.JoystickWidget
import io.solsavex.app.ads.screen.PerformanceOverlay
import io.solsavex.app.ads.screen.UserInfoPanel
import io.solsavex.app.screen.widget.buildTable

/**
 * Widgets and their subscriptions are built before the round starts, so the controls are wired
 * when startRound runs.
 */
fun Window.showGameScreen(engine: GameStateObserver) {
    createScope {
        buildTable(engine)
        // gameArea is passed as a lambda, so the panel reads it when called instead of at
        // construction.
        configureWidget(UserInfoPanel(UserSession.isLoggedIn()) { engine.gameArea })
        configureWidget(PerformanceOverlay(resources))
        buildControls(engine)
    }
    setupWindow(engine)
    startRound(engine)
}

private fun Window.setupWindow(engine: GameStateObserver) {
    engine.setSize(800, 600)
    // Engine subscriptions are cleared once this window is disposed.
    onDispose { engine.clearSubscriptions() }
}

private fun SceneContext.buildControls(engine: GameStateObserver) {
    // Every type other than Classic falls to JoystickControl, which sends stick deltas instead of
    // normalized coordinates.
    if (controlType == ControlType.Classic) {
        configureWidget(JoystickWidget(resources)) {
            moveEvent.subscribe { engine.move(normalizedX, normalizedY); false }
            boostEvent.subscribe { engine.boost(isBoosting); false }
        }
    } else {
        configureWidget(JoystickControl(resources)) {
            drawEvent.subscribe { engine.move(stickDeltaX, stickDeltaY); false }
            boostEvent.subscribe { engine.boost(isBoosting); false }
        }
    }
}
