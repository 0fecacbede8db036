/*
 * Drives the shop screens end to end through GameRun for a logged-in VK user whose coins, skins
 * and recorded requests live in StandInServers.api. The tests cover skin tabs, paging and
 * selection, buying skins for coins, coin packs through in-app billing, and VIP packs with the
 * long-start option. lobby must come first, since it restarts the servers, switches
 * VKStandIn.userId and seeds that user; reset puts the id back after each test. Helpers find
 * buttons by text prefix and read a shop page by on-screen position.
 */
package io.solsavex.app

import com.android.vending.billing.InAppBillingStandIn
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.vk.sdk.VKStandIn
import io.solsavex.app.ads.screen.PagedScroller
import io.solsavex.app.domain.PurchaseState
import io.solsavex.app.domain.UserBuySomething
import io.solsavex.app.domain.UserWishToStartLarge
import io.solsavex.app.domain.currentUserInfo
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.run.GameRun
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.standin.ApiStandIn
import server.standin.StandInServers

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /**
     * A getter, so each read finds the user in whichever api instance is current; !! fails unless
     * lobby seeded that id.
     */
    private val user get() = StandInServers.api!!.users["${VKStandIn.userId}"]!!
    /**
     * Keeps only requests whose viewer_id equals the current user, so calls from other users on
     * the same api are left out.
     */
    private val calls get() = StandInServers.api!!.calls.filter { it.second["viewer_id"]?.asString == "${VKStandIn.userId}" }
    /**
     * Captured when the test instance is built, before lobby changes the id, and restored by
     * reset.
     */
    private val viewer = VKStandIn.userId

    @After
    fun reset() { VKStandIn.userId = viewer }

    /** Starts the app and logs in VK user [id], who has [coins] on the server. */
    private fun lobby(id: Int, coins: Int): GameRun {
        StandInServers.startForApp()
        VKStandIn.userId = id
        StandInServers.api!!.users["$id"] = ApiStandIn.User("$id", coins, 2)
        val run = GameRun()
        run.waitFor("login screen") { run.hasImage("btn_biglogin_normal.png") }
        run.login()
        return run
    }

    /**
     * Matches on the label's start, so callers pass only its fixed beginning; gives the first
     * match in actor order, or null.
     */
    private fun GameRun.button(text: String) = buttons().filterIsInstance<TextButton>().firstOrNull { it.text.startsWith(text) }
    private fun GameRun.press(text: String) = waitFor("\"$text\" button") { button(text) != null }.also { tap(button(text)!!) }

    /** The texts of the skin items in the shop's visible page, row by row. */
    private fun GameRun.page() = buttons().filterIsInstance<TextButton>().filter { it !is CheckBox && it.text.toString() != "НАЗАД" }
        .map { it.text.toString() to it.localToStageCoordinates(Vector2(it.width / 2, it.height / 2)) }
        .filter { (_, p) -> p.x in 0f..800f && p.y in 88f..418f }
        .sortedWith(compareBy({ -it.second.y.toInt() }, { it.second.x })).map { it.first }

    /**
     * At rest means each PagedScroller's visualScrollX has reached its scrollX.
     */
    private fun GameRun.settle() = waitFor("pages at rest") { actors().filterIsInstance<PagedScroller>().all { it.scrollX == it.visualScrollX } }

    private fun GameRun.openSkinShop() {
        Storage.save(UserBuySomething(true)) // a buyer's arrow opens the shop
        tap(image("select_right_normal.png"))
        waitFor("skin shop") { button("НУЖЕН VIP") != null }
    }

    @Test
    fun skinShopTabsPagesAndSelection() {
        val run = lobby(5401, 100)
        run.openSkinShop()
        assertEquals(listOf("Все", "Мои", "Классика", "Яркие", "VIP"), run.buttons().filterIsInstance<CheckBox>().map { it.text.toString() })
        assertEquals(listOf("ВЫБРАТЬ", "ВЫБРАНО", "ВЫБРАТЬ", "ВЫБРАТЬ", "ВЫБРАТЬ", "$ 50"), run.page())
        run.swipe(600f, 150f, 230f)
        run.waitFor("second page") { run.page() == listOf("$ 150", "$ 300", "$ 1000", "НУЖЕН VIP", "НУЖЕН VIP", "НУЖЕН VIP") }
        run.settle()
        run.swipe(120f, 120f, 100f) // a tap that does not move keeps the page
        run.idleFrames(30)
        run.settle()
        assertEquals(listOf("$ 150", "$ 300", "$ 1000", "НУЖЕН VIP", "НУЖЕН VIP", "НУЖЕН VIP"), run.page())
        run.press("Яркие")
        assertEquals(listOf("$ 50", "$ 150", "$ 300", "$ 1000"), run.page())
        run.press("Мои")
        assertEquals(listOf("ВЫБРАТЬ", "ВЫБРАНО", "ВЫБРАТЬ", "ВЫБРАТЬ", "ВЫБРАТЬ"), run.page())
        run.press("ВЫБРАТЬ")
        // Selecting shows in three places: the server user's skin, the id of the last selectSkin
        // call and the app's currentUserInfo.
        run.waitFor("skin 1 selected") { user.skin == 1 }
        assertEquals(1, calls.last { it.first == "selectSkin" }.second["id"].asInt)
        assertEquals(1, currentUserInfo!!.options.skin)
        assertEquals(listOf("ВЫБРАНО", "ВЫБРАТЬ", "ВЫБРАТЬ", "ВЫБРАТЬ", "ВЫБРАТЬ"), run.page())
    }

    @Test
    fun buySkinForCoins() {
        val run = lobby(5402, 100)
        run.openSkinShop()
        // Lowering the server balance to 10 after the shop opened makes the 150 purchase answer
        // with Нужны монеты.
        user.coins = 10
        run.press("Яркие")
        run.press("$ 150")
        run.press("Купить - $ 150")
        run.waitForText("Нужны монеты")
        run.press("НАЗАД")
        user.skins.add(8) // bought elsewhere: the server refuses a second purchase
        run.press("Яркие")
        run.press("$ 300")
        run.press("Купить - $ 300")
        run.waitForText("Что-то пошло не так")
        run.tap(run.image("btn_back_normal.png"))
        user.coins = 100
        run.press("Яркие")
        run.press("$ 50")
        run.press("Купить - $ 50")
        // With 100 coins the 50 skin is bought and selected; the Яркие page now shows it as
        // ВЫБРАНО and skin 8 as ВЫБРАТЬ.
        run.waitFor("skin 6 bought") { run.page() == listOf("ВЫБРАНО", "$ 150", "ВЫБРАТЬ", "$ 1000") }
        assertTrue(6 in user.skins)
        assertEquals(listOf(50, 6), currentUserInfo!!.let { listOf(it.coins, it.options.skin) })
        assertEquals(6, user.skin)
        run.press("VIP")
        run.press("НУЖЕН VIP")
        run.waitForText("VIP-аккаунт")
        run.press("НАЗАД")
        run.waitFor("skin shop again") { run.button("НУЖЕН VIP") != null }
    }

    @Test
    fun coinShopPacksAndPurchase() {
        val run = lobby(5403, 100)
        run.tap(run.image("btn_moduleplus_normal.png"))
        run.waitForText("руб")
        assertEquals(listOf("4000 монет = 1490 рублей", "1500 монет = 749 рублей", "700 монет = 379 рублей"),
            run.buttons().filterIsInstance<TextButton>().map { it.text.toString() }.filter { "руб" in it })
        val attempts = InAppBillingStandIn.purchaseAttempts.size
        run.press("700 монет")
        run.waitFor("unpaid answer") { InAppBillingStandIn.purchaseAttempts.size > attempts }
        // The first attempt is left unpaid: after 30 more frames there is no buyGoogle call, coins
        // stay 100 and no error text is shown.
        repeat(30) { run.frame(); Thread.sleep(10) }
        assertTrue(calls.none { it.first == "buyGoogle" })
        assertTrue(run.find("Монеты") != null && run.find("100") != null && run.find("ОШИБКА") == null)
        // The next attempt is paid, so the app sends buyGoogle and consumes the token; 100 + 700
        // gives the 800 awaited.
        InAppBillingStandIn.markNextPurchasePaid()
        run.press("700 монет")
        run.waitForText("800")
        val buy = calls.single { it.first == "buyGoogle" }.second
        assertEquals("coins_3", buy["product_id"].asString)
        assertTrue(buy["token"].asString in InAppBillingStandIn.consumedTokens)
        assertEquals(800, user.coins)
        assertTrue(PurchaseState.hasPurchases())
        assertTrue(run.find("отключает рекламу") == null)
    }

    @Test
    fun vipPacksModuleAndLongStart() {
        val run = lobby(5404, 100)
        run.tap(run.find("Начать сразу длинным")!!)
        run.waitForText("VIP-аккаунт")
        assertTrue(run.button("1 месяц - $ 4499") != null && run.button("1 неделя - $ 1499") != null)
        run.press("1 день - $ 299")
        run.waitForText("Нужны монеты")
        run.press("НАЗАД")
        user.coins = 1000
        // With 1000 coins the one-day pack at 299 leaves 701 and sends buyVip with pack vip1.
        run.press("1 день - $ 299")
        run.waitForText("до ")
        // vipEnd is in seconds, so it is multiplied by 1000 before being formatted as the screen
        // shows it.
        assertTrue(run.find(java.text.SimpleDateFormat("до HH:mm\ndd.MM.yyyy").format(java.util.Date(user.vipEnd * 1000))) != null)
        assertEquals("vip1", calls.last { it.first == "buyVip" }.second["pack"].asString)
        assertEquals(701, user.coins)
        val largeStart = run.buttons().filterIsInstance<CheckBox>().single()
        // Buying VIP ticks the long-start box; unticking stores UserWishToStartLarge false, read
        // back here with true as the default.
        run.waitFor("long start ticked") { largeStart.isChecked }
        run.tap(largeStart)
        assertFalse(largeStart.isChecked)
        assertFalse(Storage.load(UserWishToStartLarge(true)).large)
        // Picks the plus-module button whose stage x is below 400, which is expected to open the
        // VIP screen again.
        run.tap(run.buttons().first { it.style.up === run.image("btn_moduleplus_normal.png").style.up && it.localToStageCoordinates(Vector2()).x < 400 })
        run.waitForText("VIP-аккаунт")
    }
}
