/*
 * Creates one GameScreen on the libGDX application and runs routeStartup on it before setScreen.
 * The start-up route is therefore in place before the screen is first shown.
 */
package io.solsavex.app

import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import io.solsavex.app.common.GameScreen
import io.solsavex.app.screen.routeStartup

/**
 * The libGDX game: its first screen runs the start-up route, later screens replace it through
 * GameScreen.configure.
 */
class SlizarioGame : Game() {
    override fun create() {
        val screen = GameScreen(Gdx.app)
        screen.routeStartup()
        setScreen(screen)
    }
}
