package io.solsavex.app.run

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.standin.StandInServers

/**
 * The start command (README): starts the stand-in servers, runs the game from AndroidLauncher under
 * Robolectric and prints each screen as it appears, until -Dstart.seconds have passed.
 */
@RunWith(RobolectricTestRunner::class)
class StartRun {
    @Test
    fun start() {
        StandInServers.startForApp()
        val seconds = Integer.getInteger("start.seconds", 20)
        if (java.lang.Boolean.getBoolean("start.login")) {
            val first = GameRun()
            show(first, seconds / 2) { first.find("НЕ СЕЙЧАС") != null }
            println("== tapping the VK login button")
            first.login()
            show(first, seconds / 2) { first.find("НЕ СЕЙЧАС") == null && first.texts().isNotEmpty() }
            first.activity.finish()
            println("== starting again with the stored login")
        }
        val run = GameRun()
        show(run, seconds) { false }
    }

    private fun show(run: GameRun, seconds: Int, until: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        var shown: List<String>? = null
        while (System.currentTimeMillis() < end) {
            run.frame()
            val texts = run.texts()
            if (texts != shown) {
                println("== screen: " + texts.joinToString(" | ") { it.replace('\n', ' ') })
                shown = texts
            }
            if (until()) return
            Thread.sleep(20)
        }
    }
}
