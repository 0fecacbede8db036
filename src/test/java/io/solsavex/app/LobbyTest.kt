/*
 * Checks the guest lobby under Robolectric. The skin preview's file name follows the arrow taps
 * and the saved selection. Once UserBuySomething is stored, an arrow opens the shop instead. The
 * rules button walks through the tutorial and back to the lobby.
 */
package io.solsavex.app

import com.badlogic.gdx.graphics.glutils.FileTextureData
import io.solsavex.app.ads.screen.SkinPreview
import io.solsavex.app.domain.SelectedSkinId
import io.solsavex.app.domain.SkinFrames
import io.solsavex.app.domain.UserBuySomething
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.run.GameRun
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LobbyTest {
    private fun guestLobby(userId: Int) = startApp(userId).apply { toLogin(); tap("НЕ СЕЙЧАС"); toLobby() }
    private fun GameRun.previewSkin(): String {
        val preview = actors().filterIsInstance<SkinPreview>().single()
        // model is private in SkinPreview, hence the reflection; the first ball's texture file
        // name identifies the skin shown.
        val model = SkinPreview::class.java.getDeclaredField("model").apply { isAccessible = true }.get(preview) as SkinFrames
        // The cast holds only for textures loaded from a file.
        return (model.balls[0].texture.textureData as FileTextureData).fileHandle.name()
    }

    @Test
    fun guestArrowsCycleTheSkinsAndABuyersArrowOpensTheShop() {
        val run = guestLobby(1401)
        assertEquals("skin_2.png", run.previewSkin())
        run.tap(run.image("select_left_normal.png"))
        assertEquals("skin_3.png", run.previewSkin())
        run.tap(run.image("select_right_normal.png"))
        run.tap(run.image("select_right_normal.png"))
        assertEquals("skin_9.png", run.previewSkin())
        // Each arrow tap stores the choice in SelectedSkinId right away.
        assertEquals(9, Storage.load(SelectedSkinId(0)).id)
        // After a purchase is recorded, an arrow tap opens the shop and leaves the saved skin
        // unchanged.
        Storage.save(UserBuySomething(true))
        run.tap(run.image("select_right_normal.png"))
        run.waitForText("Мои")
        assertEquals(9, Storage.load(SelectedSkinId(0)).id)
    }

    @Test
    fun rulesButtonShowsTheTutorialThenTheLobby() {
        val run = guestLobby(1402)
        run.tap(run.image("main_rulesbutton_normal.png"))
        run.waitForText("Как играть?")
        listOf("Ешь светящиеся точки,\nчтобы расти", "Избегай столкновений\nс другими змеями",
            "Подрезай соперников, из\nкоторых будут выпадать точки").forEach { assert(run.find(it) != null) { it } }
        run.tap("ДАЛЕЕ")
        run.toLobby()
    }
}
