/*
 * Covers the lobby's social features end to end: VK friend invites, the VK promo links, the rate
 * prompt after the configured number of ended rounds, and the analytics hits and achievements sent
 * along the way. Helpers read Robolectric's record of started activities and alert dialogs and
 * compare it with what existed before. That way an older dialog or intent is not taken for a new
 * one.
 */
package io.solsavex.app

import android.app.AlertDialog
import android.content.DialogInterface
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.games.achievement.Achievements
import com.vk.sdk.VKStandIn
import io.solsavex.app.common.EasedImage
import io.solsavex.app.domain.EndedRounds
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.infrastructure.requireGameConfig
import io.solsavex.app.run.GameRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.standin.StandInServers

@RunWith(RobolectricTestRunner::class)
class SocialTest {
    private fun lobby(vkUser: Int? = null): GameRun {
        StandInServers.startForApp()
        val run = GameRun()
        run.waitForText("НЕ СЕЙЧАС")
        // Without a user the login is skipped with НЕ СЕЙЧАС; with one, the VK id is set before
        // login.
        if (vkUser == null) run.tap("НЕ СЕЙЧАС") else { VKStandIn.userId = vkUser; run.login() }
        run.waitFor("lobby") { run.hasImage("btn_play_normal.png") }
        return run
    }

    private fun GameRun.openedPage(): String? {
        var intent: android.content.Intent? = null
        // nextStartedActivity takes the recorded intent off the queue, so each call sees only a
        // page opened since the previous one.
        waitFor("a page opened") { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!.dataString
    }

    /** Leaves the lobby for the VK promo screen and comes back; the rate prompt if the lobby showed a new one. */
    private fun GameRun.reopenLobby(): AlertDialog? {
        val before = ShadowAlertDialog.getLatestAlertDialog()
        tap(image("main_playinvkbutton_normal.png"))
        waitForText("Группа игры")
        tap("НАЗАД")
        waitFor("lobby") { hasImage("btn_play_normal.png") }
        // The frames give the lobby time to show a prompt; null is returned when the latest dialog
        // is still the one from before.
        repeat(5) { frame() }
        return ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !== before }
    }

    @Test
    fun inviteShowsFriendsWithAvatarsAndSendsTheTappedInvite() {
        val run = lobby(3118)
        run.tap(run.image("main_invitebutton_normal.png"))
        run.waitFor("friends' avatars") { run.actors().count { it is EasedImage } == 2 }
        assertTrue(run.texts().containsAll(listOf("Мария\nИванова", "Пётр\nПетров")))
        val sent = VKStandIn.sentRequests.size
        run.tap("Пётр")
        run.waitFor("invite") { VKStandIn.sentRequests.size > sent }
        // Tapping Пётр sends one invite request addressed to user_id 2002.
        assertEquals(mapOf("user_id" to 2002, "type" to "invite"), VKStandIn.sentRequests.last())
    }

    @Test
    fun vkPromoOpensTheGroupAndVkGamesPages() {
        val run = lobby()
        run.tap(run.image("main_playinvkbutton_normal.png"))
        run.waitForText("Группа игры")
        run.tap("Группа игры")
        assertEquals("https://vk.com/example_group", run.openedPage())
        run.tap("Игры Вконтакте")
        assertEquals("https://vk.com/vkgames", run.openedPage())
    }

    @Test
    fun ratePromptAfterTheConfiguredRoundOpensTheStorePage() {
        val run = lobby()
        val before = ShadowAlertDialog.getLatestAlertDialog()
        // Saving rate_minround - 1 ended rounds lets the played round reach the configured count.
        Storage.save(EndedRounds(requireGameConfig().rate_minround - 1))
        run.playRoundToEnd()
        run.waitFor("rate prompt") { ShadowAlertDialog.getLatestAlertDialog() !== before }
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Нравится игра? Поставь оценку Слизарио:", shadowOf(prompt).message)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=io.solsavex.app", run.openedPage())
    }

    @Test
    fun ratePromptShowsOnlyAtTheConfiguredCountAndOnlyOnce() {
        val run = lobby()
        val rounds = requireGameConfig().rate_minround
        Storage.save(EndedRounds(rounds - 1))
        // One round short, a lobby visit shows no prompt.
        assertNull(run.reopenLobby())
        Storage.save(EndedRounds(rounds))
        // At the count the prompt shows; declining opens no page, and a later visit shows no
        // prompt again.
        run.reopenLobby()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        run.frame()
        assertNull(shadowOf(run.activity).nextStartedActivity)
        assertNull(run.reopenLobby())
    }

    @Test
    fun analyticsAndAchievementsReachTheirServices() {
        val hits = Tracker.sentHits.size
        val unlocked = Achievements.unlocked.size
        val run = lobby(3123)
        // The next VK request fails, so the invite screen shows the connection error expected
        // among the hits.
        VKStandIn.failNextRequest = true
        run.tap(run.image("main_invitebutton_normal.png"))
        run.waitForText("ОШИБКА  ПОДКЛЮЧЕНИЯ")
        run.tap(run.image("btn_back_normal.png"))
        run.waitFor("lobby") { run.hasImage("btn_play_normal.png") }
        val game = StandInServers.game!!.settings
        // startLength 1000 makes the round long enough for the 1k achievement and a RoundEnd label
        // of 1000 or more; finally puts back 10.
        game.addProperty("startLength", 1000)
        try { run.playRoundToEnd() } finally { game.addProperty("startLength", 10) }
        run.waitForText("Новый рекорд")
        run.tap("ДАЛЕЕ")
        run.waitFor("lobby") { run.hasImage("vipmodule_passive_normal.png") }
        // 299 coins pays the one-day pack exactly, and the wait needs both the free-coins button
        // and the VIP achievement.
        StandInServers.api!!.users["3123"]!!.coins = 299
        run.tap(run.image("vipmodule_passive_normal.png"))
        run.waitForText("1 день")
        run.tap("1 день")
        run.waitFor("lobby as VIP") { run.hasImage("main_freecoinsbutton_normal.png") && "achievement_become_vip" in Achievements.unlocked.drop(unlocked) }
        run.tap(run.image("main_freecoinsbutton_normal.png"))
        // Hits sent since the test began, as category, action and label; a missing value prints as
        // null.
        val sent = Tracker.sentHits.drop(hits).map { "${it["&ec"]} ${it["&ea"]} ${it["&el"]}" }
        assertTrue(sent.toString(), sent.containsAll(listOf("menu LoginClick login", "menu Login first", "menu BuyVip vip1",
            "errors ShowConnectionerror null", "game RoundStart null", "ads ClickMenufreecoins null")))
        assertTrue(sent.toString(), sent.any { it.startsWith("game RoundEnd ") && it.substringAfterLast(' ').toInt() >= 1000 })
        // Only achievements unlocked during this test, in unlock order.
        assertEquals(listOf("achievement_login_with_vk", "achievement_get_length_1k", "achievement_become_vip"), Achievements.unlocked.drop(unlocked))
    }
}
