/*
 * Plays the app end to end under Robolectric through GameRun against StandInServers. The tests
 * cover a full round with steering and boost, results below a server record, the first-play
 * tutorial and an unreachable room. Each test calls start first, which sets the VK user and starts
 * the servers before GameRun exists. Each test then checks what the screen shows and what the
 * servers, Storage and Tracker recorded.
 */
package io.solsavex.app

import com.google.android.gms.analytics.Tracker
import com.vk.sdk.VKStandIn
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.scenes.scene2d.ui.Label
import io.solsavex.app.ads.screen.PerformanceOverlay
import io.solsavex.app.ads.screen.UserInfoPanel
import io.solsavex.app.domain.EndedRounds
import io.solsavex.app.domain.UserRecordLength
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.run.GameRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.standin.ApiStandIn
import server.standin.StandInServers
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class RoundTest {
    /**
     * Order matters: the user id and servers must be set before GameRun is built, and the wait
     * leaves callers on a login screen that shows НЕ СЕЙЧАС.
     */
    private fun start(userId: Int): GameRun {
        VKStandIn.userId = userId
        StandInServers.startForApp()
        return GameRun().apply { waitForText("НЕ СЕЙЧАС") }
    }

    /**
     * Reads a private field by reflection from the one actor of type T; single throws on zero or
     * several such actors, and getDeclaredField finds only fields declared on T itself.
     */
    private inline fun <reified T> GameRun.field(name: String): Any =
        actors().filterIsInstance<T>().single().let { T::class.java.getDeclaredField(name).apply { isAccessible = true }.get(it) }

    /** The length the info panel draws. */
    @Suppress("UNCHECKED_CAST")
    private fun GameRun.shownLength(): Int = (field<UserInfoPanel>("getUserInfo") as () -> GameMetrics)().score

    @Test
    fun roundSteersBoostsAndEndsWithNewRecord() {
        val run = start(1301)
        run.login()
        val round = run.startRound()
        run.waitFor("the length in the panel") { run.shownLength() == round.own.length }
        run.waitFor("FPS and latency") { (run.field<PerformanceOverlay>("fpsLabel") as Label).text.matches(Regex("FPS: [0-9.]+, Lat: [0-9.]+")) }
        run.waitFor("top list") { run.find("#10") != null && run.find("Игрок 9") != null && run.find("130") != null }
        // The third touch is held through the next wait so the boost is seen on; releasing it
        // below is what ends the boost.
        run.touch("down", 600f, 240f)
        run.touch("up", 600f, 240f)
        run.touch("down", 600f, 240f)
        run.waitFor("heading to the right with boost") { abs(round.own.target) < 0.2f && true in round.boosts }
        run.touch("up", 600f, 240f)
        run.waitFor("boost end") { round.boosts.last() == false }
        run.playRoundToEnd(round)
        run.waitForText("Новый рекорд: ${round.own.best}")
        run.find("Собрано монет: \$ ${round.coinsEaten}")!!
        assertEquals(1, Storage.load(EndedRounds(0)).value)
        assertEquals(round.own.best, Storage.load(UserRecordLength(0)).length)
        // &ea and &el are the event action and label of an analytics hit, so this looks for a
        // RoundEnd hit labelled with the best length.
        assertTrue(Tracker.sentHits.any { it["&ea"] == "RoundEnd" && it["&el"] == "${round.own.best}" })
    }

    @Test
    fun roundBelowServerRecordShowsResults() {
        StandInServers.start()
        // A server record of 100000 that the round does not reach makes the results show the
        // maximum length without a new-record text.
        StandInServers.api!!.users["1302"] = ApiStandIn.User("1302", 0, 1).apply { record = 100000 }
        val run = start(1302)
        run.login()
        val round = run.playRoundToEnd()
        run.waitForText("Максимальная длина: ${round.own.best}")
        assertTrue(run.find("Новый рекорд") == null)
    }

    @Test
    fun firstPlayOfAnInstallShowsTheTutorialAndLaterStartsGoStraightToARound() {
        val first = start(1304)
        first.tap("НЕ СЕЙЧАС")
        val rounds = StandInServers.game!!.rounds
        val before = rounds.size
        first.tap(first.image("btn_play_normal.png"))
        first.waitForText("Как играть?")
        assertTrue(rounds.size == before)
        first.tap("ДАЛЕЕ")
        first.waitFor("round") { rounds.size > before }
        val again = start(1304)
        again.tap("НЕ СЕЙЧАС")
        again.tap(again.image("btn_play_normal.png"))
        // The assertion inside the wait fails at once if the tutorial shows on the second start,
        // and the count must pass before + 1 because the first run already started one round.
        again.waitFor("round without the tutorial") { assertTrue(again.find("Как играть?") == null); rounds.size > before + 1 }
    }

    @Test
    fun unreachableRoomShowsConnectionError() {
        val run = start(1303)
        run.tap("НЕ СЕЙЧАС")
        StandInServers.api!!.data.addProperty("roomEndpoint", "127.0.0.1:1")
        try {
            val shaders = ShaderProgram.getNumManagedShaderPrograms()
            run.tap(run.image("btn_play_normal.png"))
            run.waitAfterPlay("connection error") { run.find("ОШИБКА  ПОДКЛЮЧЕНИЯ") != null }
            // the round's renderer, built before the connection failed, is released
            assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms())
        } finally {
            StandInServers.api!!.data.remove("roomEndpoint")
        }
    }
}
