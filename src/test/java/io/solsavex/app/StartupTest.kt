/*
 * Holds helpers shared by the app tests and checks startup: the config calls of a fresh install,
 * the connection error when the API host is unreachable, and the update screen for a newer
 * protocol version. startApp restarts the servers through StandInServers.startForApp before
 * building GameRun. serverDown repoints ServerEnvironment.current at a closed port while block
 * runs, then always calls startForApp afterwards, even when block throws.
 */
package io.solsavex.app

import android.content.Intent
import com.badlogic.gdx.graphics.glutils.FileTextureData
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.vk.sdk.VKStandIn
import io.solsavex.app.run.GameRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerEnvironment
import server.standin.StandInServers

/** Starts the stand-ins and the app as VK user [userId]. */
internal fun startApp(userId: Int): GameRun {
    StandInServers.startForApp()
    VKStandIn.userId = userId
    return GameRun()
}

internal val apiStandIn get() = StandInServers.api!!
/**
 * Names of the API calls recorded after index from, in order.
 */
internal fun apiCalls(from: Int) = apiStandIn.calls.drop(from).map { it.first }
/** Runs [block] with the app's API host pointing at a closed port. */
internal fun <T> serverDown(block: () -> T): T {
    ServerEnvironment.current = ServerEnvironment("127.0.0.1:1")
    try { return block() } finally { StandInServers.startForApp() }
}
internal fun GameRun.toLogin() = waitForText("НЕ СЕЙЧАС")
internal fun GameRun.toLobby() = waitFor("lobby") { hasImage("btn_play_normal.png") }
internal fun GameRun.idleFrames(frames: Int = 30) = repeat(frames) { frame(); Thread.sleep(10) }
/** Whether an image or button drawn from the asset [name] is on screen. */
internal fun GameRun.showsImage(name: String) = actors().any {
    // An Image's drawable or a Button's up style is traced to the file its texture was loaded
    // from; any other actor or drawable yields null and never matches.
    val d = (it as? Image)?.drawable ?: (it as? Button)?.style?.up
    ((d as? TextureRegionDrawable)?.region?.texture?.textureData as? FileTextureData)?.fileHandle?.name() == name
}
internal fun GameRun.typeText(text: String) {
    // Focuses the first TextField on stage and feeds each character through keyTyped, as a
    // keyboard would.
    screen.stage.keyboardFocus = actors().filterIsInstance<TextField>().first()
    text.forEach { screen.stage.keyTyped(it) }
}

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @Test
    fun freshInstallLoadsConfigsThenShowsLogin() {
        StandInServers.start()
        val from = apiStandIn.calls.size
        val run = startApp(1101)
        // Before any answer arrives only the loading text is shown.
        assertEquals(listOf("ЗАГРУЗКА"), run.texts())
        run.toLogin()
        // A fresh install fetches config, configuration and available skins in that order and
        // makes no userInfo call before login.
        assertEquals(listOf("config", "configuration", "getAvailableSkins"),
            apiCalls(from).filter { it in setOf("config", "configuration", "getAvailableSkins", "userInfo") })
    }

    @Test
    fun failedSyncShowsConnectionErrorWhoseBackRetries() {
        StandInServers.startForApp()
        val run = serverDown {
            GameRun().also { it.waitForText("ОШИБКА  ПОДКЛЮЧЕНИЯ") }
        }
        val shaders = ShaderProgram.getNumManagedShaderPrograms()
        run.tap(run.image("btn_back_normal.png"))
        run.toLogin()
        // the screens left behind released their stages' sprite batches
        assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms())
    }

    @Test
    fun newerProtocolShowsUpdateScreen() {
        StandInServers.start()
        val config = apiStandIn.data.getAsJsonObject("configuration")
        // protocol_version 2 brings up the update screen; finally restores 1 so later tests start
        // normally.
        config.addProperty("protocol_version", 2)
        val run = try {
            startApp(1102).also { it.waitForText("ОБНОВИТЕ ИГРУ") }
        } finally {
            config.addProperty("protocol_version", 1)
        }
        run.tap(run.image("google-play-button_normal.png"))
        run.idleFrames(3)
        val store = shadowOf(run.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=io.solsavex.app", store.dataString)
        // The store button leaves the activity running; only ВЫЙТИ finishes it.
        assertTrue(!run.activity.isFinishing)
        run.tap("ВЫЙТИ")
        run.idleFrames(3)
        assertTrue(run.activity.isFinishing)
    }
}
