/*
 * Checks rewards and ads end to end under Robolectric. It covers sharing a new record on the VK
 * wall and the two lobby free-coin videos with their 30-minute cooldown and reminder alarm. It
 * also covers failure paths that must save nothing, the end-of-round videos, and when
 * interstitials show for guests and logged-in users. Tests edit the stored GameConfig through
 * config and drive the UnityAds and InterstitialAd switches, which reset restores afterwards.
 */
package io.solsavex.app

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.JsonParser
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.PlayerMetaData
import com.vk.sdk.VKStandIn
import io.solsavex.app.domain.EndedRounds
import io.solsavex.app.domain.GameConfig
import io.solsavex.app.domain.LastReward
import io.solsavex.app.domain.RewardManager
import io.solsavex.app.domain.UserBuySomething
import io.solsavex.app.domain.openLobby
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.run.GameRun
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.standin.ApiStandIn
import server.standin.StandInServers
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RewardsTest {
    private val freeCoins = "main_freecoinsbutton_normal.png"
    private val play = "btn_play_normal.png"

    private fun GameRun.tapWhen(text: String) = waitForText(text).also { tap(text) }
    private fun GameRun.tapImage(name: String) = waitFor(name) { hasImage(name) }.also { tap(image(name)) }

    /**
     * Captured when the test instance is built, before any test changes the global user id.
     */
    private val userBefore = VKStandIn.userId

    /**
     * The ad switches and the VK user id are global, so each test restores them for the next one.
     */
    @After
    fun reset() {
        VKStandIn.userId = userBefore
        UnityAds.ready = true
        UnityAds.nextFinishState = UnityAds.FinishState.COMPLETED
        InterstitialAd.available = true
    }

    /** Starts the app and logs VK user [id] in from the start-up login screen; [record] is the server's record. */
    private fun lobby(id: Int, record: Long = 0): GameRun {
        StandInServers.startForApp()
        VKStandIn.userId = id
        // The server-side record decides whether the round ends in a new record; with 0 the test
        // round sets one.
        StandInServers.api!!.users["$id"] = ApiStandIn.User("$id", 0, 2).apply { this.record = record }
        val run = GameRun()
        run.waitForText("НЕ СЕЙЧАС")
        run.login()
        run.waitFor("offer") { run.hasImage(freeCoins) }
        return run
    }

    private fun guestLobby(): GameRun {
        StandInServers.startForApp()
        val run = GameRun()
        run.waitForText("НЕ СЕЙЧАС")
        run.tap("НЕ СЕЙЧАС")
        run.waitFor("lobby") { run.hasImage(play) }
        return run
    }

    /**
     * Rewrites one field of the GameConfig JSON that the app stored in preferences, then flushes.
     * The JSON must already exist, so this can only be called after start-up.
     */
    private fun config(name: String, value: Number) {
        val key = Storage.typeKey(GameConfig::class)
        val json = JsonParser.parseString(ServiceLocator.preferences.getString(key)).asJsonObject
        json.addProperty(name, value)
        ServiceLocator.preferences.putString(key, json.toString()).flush()
    }

    /** Draws frames, letting the main looper's clock run, until [done] holds. */
    private fun GameRun.waitWithClock(what: String, done: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); done() }

    /**
     * Keeps only alarms whose message mentions free coins, ignoring other scheduled alarms; every
     * alarm must carry a message extra.
     */
    private fun freeCoinsAlarms() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.filter {
        shadowOf(it.operation).savedIntent.getStringExtra("message")!!.contains("бесплатных монет")
    }

    @Test
    fun newRecordIsSharedOnTheVkWall() {
        val run = lobby(3110)
        val round = run.playRoundToEnd()
        run.waitForText("Новый рекорд: ${round.own.best}")
        val posts = VKStandIn.wallPosts.size
        run.tapWhen("ПОДЕЛИТЬСЯ")
        run.waitForText("РАЗМЕСТИТЬ ЗАПИСЬ")
        // The first share tap opens the post dialog; the second one posts.
        run.tapWhen("ПОДЕЛИТЬСЯ")
        run.waitFor("wall post") { VKStandIn.wallPosts.size > posts }
        // The posted message must contain the record followed by a space.
        assertTrue(VKStandIn.wallPosts.last()["message"].toString().contains("набрать ${round.own.best} "))
        run.waitFor("lobby") { run.hasImage(play) }
    }

    @Test
    fun lobbyVideosCreditTheUserAndStartTheCooldown() {
        val run = lobby(3111)
        val shown = UnityAds.shown.size
        run.tapImage(freeCoins)
        run.waitForText("Бесплатные монеты")
        run.tapWhen("ПОЛУЧИТЬ")
        // Each video credits the amount shown: 10 for the first, then 20.
        run.waitForText("Тебе начислено $ 10")
        run.tapWhen("ПОЛУЧИТЬ")
        run.waitForText("Тебе начислено $ 20")
        assertEquals(listOf("video1", "video2"), UnityAds.shown.drop(shown))
        assertEquals("3111", PlayerMetaData.committedServerIds.last())
        val saved = Storage.load(LastReward(Date(0))).value.time
        // LastReward(Date(0)) is only the fallback; the saved time must fall within the last
        // minute.
        assertTrue(System.currentTimeMillis() - saved < 60000)
        val alarm = freeCoinsAlarms().single()
        // The reminder must fire 30 minutes after the reward, give or take a minute.
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60000.0, alarm.triggerAtTime.toDouble(), 60000.0)
        run.tapWhen("ДАЛЕЕ")
        // Right after the reward, the countdown reads 00:30:00 or a time within 00:29.
        run.waitFor("countdown") { run.texts().any { it.matches(Regex("00:(29:\\d\\d|30:00)")) } }
        assertTrue(!run.hasImage(freeCoins))
    }

    @Test
    fun videoNotFoundSkippedOrCancelledSavesNoReward() {
        val run = lobby(3112)
        // With no video ready and a timeout of 1, the not-found message must appear.
        UnityAds.ready = false
        config("menufreecoins_timeout", 1)
        run.tapImage(freeCoins)
        run.tapWhen("ПОЛУЧИТЬ")
        run.waitWithClock("not found") { run.find("Видео не найдено") != null }
        UnityAds.ready = true
        // A skipped video returns to the lobby with the offer still shown.
        UnityAds.nextFinishState = UnityAds.FinishState.SKIPPED
        run.tapWhen("ДАЛЕЕ")
        run.tapImage(freeCoins)
        run.tapWhen("ПОЛУЧИТЬ")
        run.waitFor("lobby") { run.hasImage(freeCoins) }
        UnityAds.ready = false
        config("menufreecoins_timeout", 10)
        run.tapImage(freeCoins)
        run.tapWhen("ПОЛУЧИТЬ")
        run.tapWhen("ОТМЕНА")
        run.waitFor("lobby") { run.hasImage(freeCoins) }
        UnityAds.ready = true
        val shown = UnityAds.shown.size
        // Four frames of 500 ms each, 2 s in all, confirm that no video starts late after the
        // cancel.
        repeat(4) { run.waitWithClock("a frame") { true } }
        assertEquals(shown, UnityAds.shown.size)
        // None of the three paths may store a reward or schedule its reminder.
        assertNull(Storage.load<LastReward>())
        assertTrue(freeCoinsAlarms().isEmpty())
    }

    @Test
    fun offerCountsDownTheCooldownThenComesBack() {
        val run = lobby(3115)
        // A reward 29 minutes ago leaves about a minute of the 30-minute cooldown, so the
        // countdown shows 00:01:00 or less.
        Storage.save(LastReward(Date(System.currentTimeMillis() - 29 * 60000)))
        openLobby(run.screen)
        run.waitFor("countdown") { run.find("00:00:") != null || run.find("00:01:00") != null }
        Storage.save(LastReward(Date(System.currentTimeMillis() - 31 * 60000)))
        openLobby(run.screen)
        run.waitFor("offer") { run.hasImage(freeCoins) }
    }

    @Test
    fun roundWithoutRecordOffersTheEndVideos() {
        // A record of 1_000_000 keeps the round from setting a new one, so the results screen with
        // its videos appears.
        val run = lobby(3113, record = 1_000_000)
        config("endfreecoins_video1_reward", 15)
        config("endfreecoins_video2_reward", 25)
        run.playRoundToEnd()
        run.waitForText("Результаты боя")
        val shown = UnityAds.shown.size
        run.tapWhen("ПОЛУЧИТЬ")
        run.waitForText("Тебе начислено $ 15")
        run.tapWhen("ПОЛУЧИТЬ")
        run.waitForText("Тебе начислено $ 25")
        assertEquals(listOf("video1", "video2"), UnityAds.shown.drop(shown))
        // End-of-round videos do not start the lobby cooldown.
        assertNull(Storage.load<LastReward>())
        run.tapWhen("ДАЛЕЕ")
        run.waitFor("lobby") { run.hasImage(play) }
    }

    @Test
    fun guestWhoBoughtNothingSeesTheInterstitialFromTheConfiguredRound() {
        val run = guestLobby()
        // Both guest settings are set to 1 so that the first guest round qualifies.
        config("noac_ad_after_minround", 1)
        config("noac_ad_after_ver", 1)
        val ads = InterstitialAd.shown.size
        run.playRoundToEnd()
        run.waitFor("interstitial") { InterstitialAd.shown.size > ads }
        run.waitFor("lobby") { run.hasImage(play) }
    }

    @Test
    fun interstitialForLoggedInUsersOnlyWhenDue() {
        val run = lobby(3114)
        config("noac_ad_after_minround", 1)
        config("noac_ad_after_ver", 1)
        config("inac_ad_after_minround", 3)
        config("inac_ad_after_ver", 1)
        // Runs the round-end step directly and reports whether it showed an interstitial.
        fun shows(): Boolean {
            val ads = InterstitialAd.shown.size
            var done = false
            RewardManager.finishRound(run.screen).subscribe { done = true }
            run.waitFor("round end state") { done }
            return InterstitialAd.shown.size > ads
        }
        // With the logged-in minimum set to 3, two ended rounds are too few and three are enough.
        Storage.save(EndedRounds(2))
        assertEquals(false, shows())
        Storage.save(EndedRounds(3))
        assertEquals(true, shows())
        // A 0 in inac_ad_after_ver turns the ad off even when the round count is due.
        config("inac_ad_after_ver", 0)
        assertEquals(false, shows())
        config("inac_ad_after_ver", 1)
        InterstitialAd.available = false
        assertEquals(false, shows())
        InterstitialAd.available = true
        // A user who has bought something gets no interstitial here.
        Storage.save(UserBuySomething(true))
        assertEquals(false, shows())
    }
}
