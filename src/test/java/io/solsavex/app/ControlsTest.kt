package io.solsavex.app

import com.vk.sdk.VKStandIn
import io.solsavex.app.ads.screen.JoystickControl
import io.solsavex.app.domain.ControlType
import io.solsavex.app.domain.EndedRounds
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.domain.getControlType
import io.solsavex.app.run.GameRun
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.standin.StandInServers
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    @Test
    fun joystickChosenInControlsSteersAndBoosts() {
        VKStandIn.userId = 1401
        StandInServers.startForApp()
        val run = GameRun()
        run.waitForText("НЕ СЕЙЧАС")
        run.tap("НЕ СЕЙЧАС")
        run.tap(run.image("b_controls_normal.png"))
        run.waitForText("Управление")
        // A raw press and release at this screen point picks the joystick, which the stored
        // control type then confirms.
        run.touch("down", 563f, 240f)
        run.touch("up", 563f, 240f)
        assertEquals(ControlType.JoyStick, getControlType())
        run.tap("ДАЛЕЕ")
        val round = run.startRound()
        assertEquals(1, run.actors().filterIsInstance<JoystickControl>().size)
        run.touch("down", 300f, 300f)
        run.touch("drag", 360f, 300f)
        // A drag of 60 to the right of the press point must bring the own target angle within 0.2
        // of zero.
        run.waitFor("heading to the right") { abs(round.own.target) < 0.2f }
        // Pointer 1 is a second finger while pointer 0 still holds the joystick, and it drives the
        // boost.
        run.touch("down", 600f, 200f, 1)
        run.waitFor("boost") { true in round.boosts }
        run.touch("up", 600f, 200f, 1)
        run.waitFor("boost end") { round.boosts.last() == false }
        run.playRoundToEnd(round)
        run.waitFor("lobby after a guest's round") { run.hasImage("btn_play_normal.png") }
        // EndedRounds(0) is the default used when nothing is stored, so a value of 1 shows the
        // guest's round was counted.
        assertEquals(1, Storage.load(EndedRounds(0)).value)
    }
}
