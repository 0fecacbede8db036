/*
 * A libGDX screen that draws a scene2d stage through a fixed 800 by 480 world, and also serves as
 * the AppContext, holding a subscription set, an event hub, an attribute map, and the entitlement
 * and ad helpers taken from the Application. The cast to AppComponent runs at construction and
 * throws if the Application does not implement it. Each frame clears to black, runs the optional
 * pre-render callback, then acts and draws the stage. show() routes input to the stage, while
 * hide() removes it and disposes the screen, so a screen is not shown again after hide.
 */
package io.solsavex.app.common

import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.scenes.scene2d.Stage
import io.solsavex.app.SlizarioGame
import io.solsavex.app.infrastructure.AppComponent
import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.infrastructure.EventHub

class GameScreen(val app: Application) : ScreenAdapter(), AppContext {
    override val subscriptions = rx.subscriptions.CompositeSubscription()
    override val entitlementChecker = (app as AppComponent).entitlementChecker
    override val eventHub = EventHub()
    override val adShower = (app as AppComponent).adShower
    override val attributes = HashMap<String, Any>()
    private var disposed = false
    private val camera = OrthographicCamera()
    /**
     * A StretchViewport keeps 800 by 480 world units on any window size by stretching, so the
     * aspect ratio is not preserved.
     */
    private val viewport = com.badlogic.gdx.utils.viewport.StretchViewport(800f, 480f, camera)
    val stage = Stage(viewport)
    val assets = AssetCache()
    private var preRenderCallback: (() -> Unit)? = null
    private val disposeActions = ArrayList<() -> Unit>()

    // Builds a fresh screen on the render thread and makes it the active one,
    // unless this screen has already been disposed.
    override fun configure(init: GameScreen.() -> Unit) {
        val self = this
        app.postRunnable {
            // The disposed flag is read when the runnable runs on the render thread, not when
            // configure is called.
            if (!self.disposed) {
                val screen = GameScreen(self.app)
                screen.init()
                (Gdx.app.applicationListener as SlizarioGame).setScreen(screen)
            }
        }
    }

    /**
     * Only one callback is kept, so a later call replaces the earlier one.
     */
    fun setPreRenderCallback(onPreRenderCallback: () -> Unit) {
        preRenderCallback = onPreRenderCallback
    }

    // Runs once when the screen is disposed.
    fun onDispose(action: () -> Unit) {
        // Actions run in the order added, after the subscriptions are cancelled and before the
        // stage and assets are released.
        disposeActions.add(action)
    }

    fun renderPreCallback(delta: Float) {
        preRenderCallback?.invoke()
    }

    private fun clearScreen() {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
    }

    private fun renderStage(delta: Float) {
        stage.act(delta)
        stage.draw()
    }

    override fun render(delta: Float) {
        clearScreen()
        renderPreCallback(delta)
        renderStage(delta)
    }

    override fun resize(width: Int, height: Int) {
        // Passing true centres the camera, so world point 0,0 stays at the lower-left corner of
        // the screen.
        viewport.update(width, height, true)
    }

    override fun show() {
        app.input.inputProcessor = stage
    }

    override fun hide() {
        app.input.inputProcessor = null
        dispose()
    }

    /**
     * Guarded so that hide() followed by an explicit dispose() releases the subscriptions, stage
     * and asset cache only once.
     */
    override fun dispose() {
        if (!disposed) {
            subscriptions.unsubscribe()
            disposeActions.forEach { it() }
            stage.dispose()
            assets.dispose()
            disposed = true
        }
    }
}
