/*
 * Checks nick handling before a round under Robolectric. It covers which API check runs for guests
 * and for logged-in users, and that Play is disabled while a check runs. It also covers how a
 * taken nick and an unreachable server are shown. API calls are counted from a mark taken just
 * before Play, and rounds from the game server's list.
 */
package io.solsavex.app

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import io.solsavex.app.run.GameRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.standin.ApiStandIn
import server.standin.StandInServers

@RunWith(RobolectricTestRunner::class)
class NickTest {
    private fun guestLobby(userId: Int) = startApp(userId).apply { toLogin(); tap("НЕ СЕЙЧАС"); toLobby() }
    /**
     * Keeps the nick-related API calls after index from, written as "name:nick"; each kept call
     * must carry a nick parameter.
     */
    private fun nickCalls(from: Int) = apiStandIn.calls.drop(from).filter { it.first.endsWith("Nick") || it.first == "getNickUsage" }
        .map { it.first + ":" + it.second["nick"].asString }
    private fun GameRun.playStartsRound(): String {
        val rounds = StandInServers.game!!.rounds
        val before = rounds.size
        tap(image("btn_play_normal.png"))
        // Succeeds once the game server has recorded a new round; that round's nick is what the
        // client sent.
        waitAfterPlay("round") { rounds.size > before }
        return rounds.last().nick
    }

    @Test
    fun guestNickIsValidatedWhilePlayIsDisabledThenConnects() {
        val run = guestLobby(1301)
        run.typeText("Гость")
        val from = apiStandIn.calls.size
        val play = run.image("btn_play_normal.png")
        // touch takes screen coordinates, so the button's centre is mapped from local to stage to
        // screen.
        val at = play.localToStageCoordinates(Vector2(play.width / 2, play.height / 2)).let { run.screen.stage.stageToScreenCoordinates(it) }
        // Two quick taps; the assertions below expect Play to be disabled and only one
        // validateNick call.
        repeat(2) { run.touch("down", at.x, at.y); run.touch("up", at.x, at.y) }
        assertTrue(play.isDisabled)
        val rounds = StandInServers.game!!.rounds
        val before = rounds.size
        run.waitAfterPlay("round") { rounds.size > before }
        assertEquals("Гость", rounds.last().nick)
        assertEquals(listOf("validateNick:Гость"), nickCalls(from))
    }

    @Test
    fun takenNickShowsTheNickErrorAndFailedCheckTheConnectionError() {
        // The stored nick is capitalised while the typed one is lowercase, yet the typed nick
        // still counts as taken.
        apiStandIn.users["1399"] = ApiStandIn.User("1399", 0, 2).apply { nick = "Занятый" }
        val run = guestLobby(1302)
        run.typeText("занятый")
        run.tap(run.image("btn_play_normal.png"))
        run.waitForText("Ник занят другим игроком")
        assertEquals(Color.RED, run.actors().filterIsInstance<TextField>().first().style.fontColor)
        run.waitFor("Play enabled") { !run.image("btn_play_normal.png").isDisabled }
        serverDown {
            run.tap(run.image("btn_play_normal.png"))
            run.waitForText("Ошибка соединения")
        }
        run.typeText("2")
        run.waitForText("Ешь светящиеся точки")
    }

    @Test
    fun loggedInNickIsCheckedWithGetNickUsageAndOwnNickConnects() {
        apiStandIn.users["1303"] = ApiStandIn.User("1303", 0, 2).apply { nick = "Мой" }
        val run = startApp(1303)
        run.toLogin()
        run.login()
        run.typeText("Мой")
        val from = apiStandIn.calls.size
        // A logged-in user's own nick passes getNickUsage and is the nick the round starts with.
        assertEquals("Мой", run.playStartsRound())
        assertEquals(listOf("getNickUsage:Мой"), nickCalls(from))
    }

    @Test
    fun emptyNickConnectsWithoutACheck() {
        val run = guestLobby(1304)
        val from = apiStandIn.calls.size
        // An empty nick reaches the game server unchanged, with no check call.
        assertEquals("", run.playStartsRound())
        assertEquals(emptyList<String>(), nickCalls(from))
    }
}
