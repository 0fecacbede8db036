package io.solsavex.app.run

import android.os.Looper
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidGraphics
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import io.solsavex.app.AndroidLauncher
import io.solsavex.app.SlizarioGame
import io.solsavex.app.common.GameScreen
import io.solsavex.app.gpu.ShadowAndroidGraphics.GL
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Runs AndroidLauncher under Robolectric the way Android starts it, on the GPU stand-in's surface,
 * and reads and clicks the current screen's widgets.
 */
class GameRun {
    val activity: AndroidLauncher = Robolectric.buildActivity(AndroidLauncher::class.java).setup().get()
    private val graphics = Gdx.graphics as AndroidGraphics

    init {
        graphics.onSurfaceCreated(GL, null)
        graphics.onSurfaceChanged(GL, 800, 480)
    }

    val screen: GameScreen get() = (Gdx.app.applicationListener as SlizarioGame).screen as GameScreen

    fun frame() {
        shadowOf(Looper.getMainLooper()).idle()
        graphics.onDrawFrame(GL)
    }

    /** Draws frames until [done] holds, failing with the screen's texts after [timeoutMs]. */
    fun waitFor(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            frame()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("no $what; screen shows ${texts()}")
            Thread.sleep(10)
        }
    }

    fun waitForText(text: String, timeoutMs: Long = 15000) = waitFor("\"$text\"", timeoutMs) { find(text) != null }

    fun actors(): List<Actor> {
        val out = ArrayList<Actor>()
        fun walk(actor: Actor) {
            if (!actor.isVisible) return
            out.add(actor)
            if (actor is Group) actor.children.forEach { walk(it) }
        }
        walk(screen.stage.root)
        return out
    }

    fun texts(): List<String> = actors().mapNotNull {
        when (it) {
            is Label -> it.text.toString()
            is TextButton -> null
            is TextField -> it.text
            else -> null
        }
    }.filter { it.isNotBlank() }

    fun find(text: String): Actor? = actors().firstOrNull { it is Label && it.text.toString().contains(text) }

    fun buttons(): List<Button> = actors().filterIsInstance<Button>()

    /** Touches the middle of [actor] through the stage, as a finger would. */
    fun tap(actor: Actor) {
        val point = actor.localToStageCoordinates(Vector2(actor.width / 2, actor.height / 2))
        screen.stage.stageToScreenCoordinates(point)
        screen.stage.touchDown(point.x.toInt(), point.y.toInt(), 0, 0)
        screen.stage.touchUp(point.x.toInt(), point.y.toInt(), 0, 0)
        frame()
    }

    fun tap(text: String) = tap(find(text) ?: throw AssertionError("no \"$text\"; screen shows ${texts()}"))
}
