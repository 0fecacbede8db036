/*
 * Drives GameSession by hand rather than through a server round. The app starts only so that the
 * stored skin config and textures exist. The state code is then checked as it moves from 0 to 4
 * through game start, first turn, game over and close. Score ordering, timer cleanup after close
 * and a one-point spline are checked too.
 */
package io.solsavex.app

import io.solsavex.app.cache.GameContext
import io.solsavex.app.cache.Splines
import io.solsavex.app.domain.SkinsConfig
import io.solsavex.app.game.GameClient
import io.solsavex.app.game.GameSession
import io.solsavex.app.geometry.Vector3
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.protocol.Event
import io.solsavex.app.protocol.GameStart
import io.solsavex.app.protocol.ScoresMessage
import io.solsavex.app.protocol.Turn
import io.solsavex.app.run.GameRun
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.standin.StandInServers

@RunWith(RobolectricTestRunner::class)
class GameSessionTest {
    @Test
    fun roundStatesScoresAndTopList() {
        StandInServers.startForApp()
        val run = GameRun().apply { waitForText("НЕ СЕЙЧАС") }
        // Skins come from the SkinsConfig JSON that the app stored in preferences, so this must
        // run after start-up has saved it.
        val context = GameContext(Storage.toType(ServiceLocator.preferences.getString(Storage.typeKey(SkinsConfig::class)), SkinsConfig::class)!!.skins)
        val session = GameSession(context)
        context.textures.ensureLoaded()
        GameClient(context, "127.0.0.1:1", "me", emptyMap())
        assertEquals(0, session.state)
        session.startGame(GameStart(4096, 4096, 8, 8, 15))
        assertEquals(1, session.state)
        // This turn is for player 7, whom the later score list marks as the local player.
        session.handleTurn(Turn(7, 0, false, 40, Vector3.of(1, 0), 2, 0).apply { history.add(Vector3.of(1000, 1000)); history.add(Vector3.of(990, 1000)) })
        assertEquals(2, session.state)
        session.updateScores(ScoresMessage(1, 8, 90))
        session.updateScores(ScoresMessage(2, 7, 40))
        assertEquals(listOf(false to 90, true to 40), session.players.map { it.isMe to it.score })
        // A place-1 update on its own leaves the list as it was. Only after the place-2 entry
        // follows does the local player appear first with 95.
        session.updateScores(ScoresMessage(1, 7, 95))
        assertEquals(listOf(false to 90, true to 40), session.players.map { it.isMe to it.score })
        session.updateScores(ScoresMessage(2, 8, 90))
        assertEquals(listOf(true to 95, false to 90), session.players.map { it.isMe to it.score })
        // The Event's 120 becomes maxScore.
        session.onGameOver(Event(1, 120, 0, 0, 0, 0, 0))
        assertEquals(3 to 120, session.state to session.maxScore)
        session.close()
        assertEquals(4, session.state)
        // Closed within 500 ms of the turn: the per-frame tick ends and the delayed sync timer never starts.
        run.idleFrames(60)
        context.timers.runAll()
        // Both fields are private, so they are read by reflection; an empty callback list and a
        // null frameTimer mean nothing is left to fire.
        assertEquals(emptyList<Any>(), field(context.timers, "callbacks"))
        assertEquals(null, field(session, "frameTimer"))
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field inherited from a
     * superclass is not found.
     */
    private fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    @Test
    fun aOnePointSplineResamplesToThatPointAlone() {
        assertEquals(listOf(1000f to 990f), Splines.resampleEvenly(listOf(Vector3(1000f, 990f)), 3).map { it.x to it.y })
    }
}
