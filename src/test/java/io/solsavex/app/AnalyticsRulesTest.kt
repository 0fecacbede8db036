/*
 * Checks analytics mapping and length achievements without any platform. Before each test a
 * recording Analytics replaces the one in ServiceLocator, so every tracked event or unlocked
 * achievement becomes a line of text. The first test feeds AnalyticsEventMapper's four entry
 * points and expects category, event class name and label. The second asks AchievementManager
 * about lengths just below and at each threshold.
 */
package io.solsavex.app

import io.solsavex.app.domain.AchievementManager
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.BuyCoins
import io.solsavex.app.domain.BuySkin
import io.solsavex.app.domain.ClickMenufreecoins
import io.solsavex.app.domain.CodeState
import io.solsavex.app.domain.ControlType
import io.solsavex.app.domain.GoogleEvent
import io.solsavex.app.domain.Login
import io.solsavex.app.domain.LoginClick
import io.solsavex.app.domain.RoundControl
import io.solsavex.app.domain.RoundEnd
import io.solsavex.app.domain.RoundStart
import io.solsavex.app.domain.ShowConnectionerror
import io.solsavex.app.domain.ShowInvite
import io.solsavex.app.infrastructure.Analytics
import io.solsavex.app.infrastructure.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import rx.Single

class AnalyticsRulesTest {
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in each
     * test.
     */
    private val sent = ArrayList<String>()

    @Before
    fun recordAnalytics() {
        ServiceLocator.analytics = object : Analytics {
            // The name is added when the Single is created, before anything subscribes to it.
            override fun unlockAchievement(name: String): Single<Unit> = Single.just(Unit).also { sent.add(name) }
            // An event without a payload has a null label, which the string template writes as the
            // text null.
            override fun trackEvent(event: GoogleEvent) { sent.add("${event.category} ${event.action} ${event.label}") }
        }
    }

    @Test
    fun eventsAreSentWithTheirFamilyClassNameAndPayload() {
        AnalyticsEventMapper.onMenuEvent(BuySkin(7))
        AnalyticsEventMapper.onMenuEvent(BuyCoins("coins_1000"))
        AnalyticsEventMapper.onMenuEvent(Login(Login.Frequency.notfirst))
        AnalyticsEventMapper.onMenuEvent(LoginClick(LoginClick.LoginOrigin.menu))
        AnalyticsEventMapper.onMenuEvent(ShowInvite())
        AnalyticsEventMapper.onGameEvent(RoundEnd(1234))
        AnalyticsEventMapper.onGameEvent(RoundControl(ControlType.JoyStick))
        AnalyticsEventMapper.onGameEvent(RoundStart())
        AnalyticsEventMapper.onAdsEvent(ClickMenufreecoins())
        AnalyticsEventMapper.onErrorsEvent(ShowConnectionerror())
        // The comparison is ordered, so it relies on each mapper call recording before it returns.
        assertEquals(listOf("menu BuySkin 7", "menu BuyCoins coins_1000", "menu Login notfirst", "menu LoginClick menu",
            "menu ShowInvite null", "game RoundEnd 1234", "game RoundControl JoyStick", "game RoundStart null",
            "ads ClickMenufreecoins null", "errors ShowConnectionerror null"), sent)
    }

    @Test
    fun lengthAchievementsUnlockFromTheirThresholds() {
        val lengths = listOf(0, 999, 1000, 9999, 10000, 99999, 100000, 250000)
        // The list is cleared for each length, so firstOrNull sees only that call's first unlock,
        // or null when nothing unlocked; toBlocking waits for the Single.
        val unlocked = lengths.map { length -> sent.clear(); AchievementManager.unlock(CodeState(length)).toBlocking().value(); sent.firstOrNull() }
        // Thresholds are inclusive: 999 unlocks nothing, 1000 gives the 1k name, and 99999 still
        // gives the 10k name.
        assertEquals(listOf(null, null, "achievement_get_length_1k", "achievement_get_length_1k", "achievement_get_length_10k",
            "achievement_get_length_10k", "achievement_get_length_100k", "achievement_get_length_100k"), unlocked)
    }
}
