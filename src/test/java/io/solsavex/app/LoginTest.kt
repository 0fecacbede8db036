package io.solsavex.app

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKStandIn
import io.solsavex.app.common.EasedImage
import io.solsavex.app.common.formatDate
import io.solsavex.app.domain.AuthKey
import io.solsavex.app.domain.LinkUrl
import io.solsavex.app.domain.UserInfo
import io.solsavex.app.domain.currentUserInfo
import io.solsavex.app.domain.getProfile
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.infrastructure.cacheFileName
import io.solsavex.app.run.GameRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.standin.ApiStandIn
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Matches the label's whole text and throws NoSuchElementException when no label matches.
     */
    private fun GameRun.label(text: String) = actors().filterIsInstance<Label>().first { it.text.toString() == text }

    @Test
    fun loginFromStartupStoresTheSessionAndTheLobbyShowsTheAccount() {
        val run = startApp(1201)
        run.toLogin()
        assertNotNull(run.find("- \$ 100 ЗА ПЕРВЫЙ ВХОД"))
        run.login()
        val token = VKAccessToken.currentToken()
        // The token must be one that VKStandIn issued.
        assertTrue(token.accessToken in VKStandIn.issuedTokens)
        // The API's auth key for this user must be saved; AuthKey("") is only the fallback used
        // when nothing is stored.
        assertEquals(apiStandIn.users["1201"]!!.authKey, Storage.load(AuthKey("")).value)
        assertEquals("Иван" to "Тестов", getProfile()!!.let { it.firstName to it.lastName })
        assertEquals(1201L to 100, currentUserInfo!!.let { it.id.toLong() to it.coins })
        assertNotNull(run.find("Иван\nТестов"))
        assertNotNull(run.label("100"))
        run.waitFor("avatar") { run.actors().any { it is EasedImage } }
        // The avatar is cached under a local file whose name is built from the photo URL.
        assertTrue(Gdx.files.local(cacheFileName(LinkUrl(VKStandIn.photo100))).length() > 0)
        run.activity.finish()
        // A fresh GameRun started after the activity finishes must reach the logged-in lobby from
        // stored state alone.
        GameRun().run { waitFor("lobby with account") { hasImage("btn_logout_normal.png") } }
    }

    @Test
    fun notNowLeadsToTheLobbyWhoseLoginButtonLogsIn() {
        val run = startApp(1202)
        run.toLogin()
        run.tap("НЕ СЕЙЧАС")
        run.toLobby()
        assertNotNull(run.find("Войти + $ 100"))
        run.login()
        assertNotNull(run.find("Иван\nТестов"))
    }

    @Test
    fun aScreenThatNeedsLoginOffersIt() {
        val run = startApp(1203)
        run.toLogin()
        run.tap("НЕ СЕЙЧАС")
        run.toLobby()
        // This option needs an account, so a guest is sent to the login prompt.
        run.tap("Начать сразу длинным (300)")
        run.waitForText("Войдите в аккаунт")
        run.login()
    }

    @Test
    fun cancelledLoginStaysAndFailedLoginShowsTheLoginError() {
        val run = startApp(1204)
        run.toLogin()
        // The next VK login is cancelled, which must leave no token and keep the login screen.
        VKStandIn.cancelNextLogin = true
        run.tap(run.image("btn_biglogin_normal.png"))
        run.idleFrames()
        assertNull(VKAccessToken.currentToken())
        assertNotNull(run.find("НЕ СЕЙЧАС"))
        // With the server unreachable, the attempt ends in the connection error and leaves neither
        // a token nor user info.
        serverDown {
            run.tap(run.image("btn_biglogin_normal.png"))
            run.waitForText("ОШИБКА  ПОДКЛЮЧЕНИЯ")
        }
        assertNull(VKAccessToken.currentToken())
        assertNull(currentUserInfo)
        run.tap(run.image("btn_back_normal.png"))
        run.toLogin()
    }

    @Test
    fun logoutFromTheAccountModule() {
        val run = startApp(1205)
        run.toLogin()
        run.login()
        run.tap(run.image("btn_logout_normal.png"))
        run.waitForText("Войти ВКонтакте")
        assertNull(VKAccessToken.currentToken())
        assertNull(Storage.load<UserInfo>())
        // After logout the coin label reads 0.
        assertNotNull(run.label("0"))
    }

    @Test
    fun lobbyShowsVipStateCoinsAndRotatingHints() {
        val run = startApp(1206)
        // Seconds since the epoch, two days ahead: 2 * 86400 = 172800 seconds.
        val vipEnd = System.currentTimeMillis() / 1000 + 2 * 86400
        apiStandIn.users["1206"] = ApiStandIn.User("1206", 777, 2).apply { this.vipEnd = vipEnd }
        run.toLogin()
        run.login()
        assertNotNull(run.label("777"))
        run.waitFor("VIP crown") { run.showsImage("crown_table.png") && run.showsImage("vipmodule_active.png") }
        // vipEnd is in seconds, so it is scaled to milliseconds before formatting.
        assertNotNull(run.find(Date(vipEnd * 1000).formatDate("до HH:mm\ndd.MM.yyyy")))
        assertNotNull(run.find("Ешь светящиеся точки, чтобы расти!"))
        // Hints rotate slowly, so this wait allows 30000 ms.
        run.waitFor("next hint", 30000) { run.find("Избегай столкновений с противниками.") != null }
        // Setting -1 on the server makes the next start show the permanent VIP text.
        apiStandIn.users["1206"]!!.vipEnd = -1
        run.activity.finish()
        GameRun().run { waitForText("VIP-аккаунт\nнавсегда") }
    }
}
