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
import com.badlogic.gdx.graphics.glutils.FileTextureData
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import server.standin.GameStandIn
import server.standin.StandInServers
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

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
        // Play's billing service: the app's bindService gets the billing stand-in.
        shadowOf(activity.application).setComponentNameAndServiceForBindServiceForIntent(
            android.content.Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            android.content.ComponentName("com.android.vending", "InAppBillingService"),
            com.android.vending.billing.InAppBillingStandIn.instance())
    }

    /** A finger swipe at screen height [y] from x1 to x2 through Android's touch input, one frame per step. */
    fun swipe(x1: Float, x2: Float, y: Float) {
        val input = Gdx.input as com.badlogic.gdx.backends.android.AndroidInput
        val down = android.os.SystemClock.uptimeMillis()
        for (i in 0..10) {
            val action = when (i) { 0 -> android.view.MotionEvent.ACTION_DOWN; 10 -> android.view.MotionEvent.ACTION_UP; else -> android.view.MotionEvent.ACTION_MOVE }
            input.onTouch(graphics.view, android.view.MotionEvent.obtain(down, down + i * 20L, action, x1 + (x2 - x1) * i / 10, y, 0))
            if (i == 0) continue // the first move goes with the touch-down, before a slow frame could make it a long press
            frame()
            Thread.sleep(20)
        }
    }

    val screen: GameScreen get() = (Gdx.app.applicationListener as SlizarioGame).screen as GameScreen

    private var lastFrame = System.nanoTime()

    /** One frame; Robolectric's clock (libGDX's frame time under it) moves on by the real time since the last. */
    fun frame() {
        val now = System.nanoTime()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofNanos(now - lastFrame))
        lastFrame = now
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

    /** The button drawn with the asset [name] (its up image, e.g. "btn_play_normal.png"). */
    fun image(name: String): Button = buttons().firstOrNull { it.imageName() == name }
        ?: throw AssertionError("no image $name; screen shows ${texts()}")

    fun hasImage(name: String) = buttons().any { it.imageName() == name }

    private fun Button.imageName() =
        ((style.up as? TextureRegionDrawable)?.region?.texture?.textureData as? FileTextureData)?.fileHandle?.name()

    /** Taps the VK login button of the login screen (or else the lobby's) and waits for the lobby's account module. */
    fun login() {
        tap(image(if (hasImage("btn_biglogin_normal.png")) "btn_biglogin_normal.png" else "loginmodule_normal.png"))
        waitFor("lobby after login") { hasImage("btn_logout_normal.png") }
    }

    /** A finger's touch at screen point (x, y) through the stage: "down", "drag" or "up". */
    fun touch(kind: String, x: Float, y: Float, pointer: Int = 0) {
        when (kind) {
            "down" -> screen.stage.touchDown(x.toInt(), y.toInt(), pointer, 0)
            "drag" -> screen.stage.touchDragged(x.toInt(), y.toInt(), pointer)
            else -> screen.stage.touchUp(x.toInt(), y.toInt(), pointer, 0)
        }
    }

    /** Play from the lobby (past the tutorial of an install's first Play); waits until the stand-in plays the new round and the own snake is on the client. */
    fun startRound(): GameStandIn.Round {
        val rounds = StandInServers.game!!.rounds
        val before = rounds.size
        tap(image("btn_play_normal.png"))
        waitAfterPlay("round") { rounds.size > before && rounds.last().ticks > 2 }
        return rounds.last()
    }

    /** Waits after Play until [done] holds, going on with "ДАЛЕЕ" when the tutorial of an install's first Play shows. */
    fun waitAfterPlay(what: String, done: () -> Boolean) = waitFor(what) { find("Как играть?")?.let { tap("ДАЛЕЕ") }; done() }

    /**
     * Plays a round from the lobby to its end: holds a finger pointing away from the arena's middle until
     * the own snake leaves the arena (or meets the other snake) and the round's next screen shows.
     */
    fun playRoundToEnd(): GameStandIn.Round = playRoundToEnd(startRound())

    /** The same for a round already started with [startRound]. */
    fun playRoundToEnd(round: GameStandIn.Round): GameStandIn.Round {
        val centre = screen.stage.viewport.let { Vector2(it.screenWidth / 2f, it.screenHeight / 2f) }
        touch("down", centre.x, centre.y)
        waitFor("round end", 60000) {
            val a = synchronized(round) {
                val own = round.own.head
                val to = floatArrayOf(2 * own[0] - 2048, 2 * own[1] - 2048)
                atan2(to[1] - own[1], to[0] - own[0])
            }
            touch("drag", centre.x + cos(a) * 40, centre.y - sin(a) * 40)
            !round.isOpen && screen.stage.root.children.none { it is io.solsavex.app.ads.screen.JoystickWidget || it is io.solsavex.app.ads.screen.JoystickControl }
        }
        return round
    }
}
