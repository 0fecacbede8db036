/*
 * Runs the ad flow around rounds and the lobby: rewarded videos through env.adShower, an
 * interstitial gated by purchases, round count and chance, and the round-end record check. It
 * reads Storage values written elsewhere: EndedRounds and UserBestLength from startRound, and
 * UserBuySomething from markUserBought. It saves LastReward itself. finishRound first calls
 * showInterstitialIfDue and only afterwards works out the auth state.
 */
package io.solsavex.app.domain

import io.solsavex.app.common.plus
import io.solsavex.app.common.seconds
import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.infrastructure.adAfterMinRounds
import io.solsavex.app.infrastructure.adAfterTimeout
import io.solsavex.app.infrastructure.adAfterVersion
import io.solsavex.app.infrastructure.menuFreeCoinsCooldown
import io.solsavex.app.infrastructure.requireGameConfig
import rx.Single
import java.util.Date

/**
 * Rewarded videos, the interstitial between rounds and the purchase flag that turns ads off.
 */
object RewardManager {

    /**
     * The video offered after a round; the server credits the coins.
     */
    fun showRewardAd(env: AppContext, video: VideoPlacement): Single<Status> =
        env.adShower.show(rewardedVideo(video), requireGameConfig().endfreecoins_timeout.seconds())

    /**
     * The video offered in the lobby. A watched one starts the cooldown: the reward time is saved
     * and the free-coins notification is set for when the cooldown ends.
     */
    fun rewardAndSave(env: AppContext, video: VideoPlacement): Single<Status> =
        env.adShower.show(rewardedVideo(video), requireGameConfig().menufreecoins_timeout.seconds())
            .doOnSuccess {
                // Only a completed video starts the cooldown; NoReady or Failed leave LastReward
                // unchanged.
                if (it == Status.Success) {
                    val now = Date()
                    Storage.save(LastReward(now))
                    // The notification time counts from the same now that is saved above.
                    NotificationScheduler.scheduleFreeCoins(now + menuFreeCoinsCooldown)
                }
            }

    // The placement is the video's id; the server id names the user the reward goes to.
    private fun rewardedVideo(video: VideoPlacement) =
        RewardedVideo(video.id, ServiceLocator.vk.getUserId()?.toString())

    /**
     * Round end: shows the interstitial when one is due, refreshes the user info (coins, record)
     * and tells whether the round beat the record the server had before it. A guest gets
     * NotAuthorized.
     */
    fun finishRound(env: AppContext): Single<AuthState> =
        showInterstitialIfDue(env).flatMap {
            // Guests skip the refresh, though the interstitial was still offered above.
            if (!UserSession.isLoggedIn()) {
                Single.just(AuthState.NotAuthorized)
            } else {
                // Missing user info counts as record 0, so any stored length above 0 reads as a
                // record.
                val record = currentUserInfo?.record ?: 0L
                // Compared before refreshUserInfo, so record is the server's value from before the
                // round; record 100 with length 120 gives EndRecord, and length 100 gives End.
                val state = if (Storage.load(UserBestLength(0)).length > record) AuthState.EndRecord else AuthState.End
                // A failed refresh still yields the computed state, so this step never errors.
                UserSession.refreshUserInfo().map { state }.onErrorReturn { state }
            }
        }

    /**
     * Only for users who bought nothing, from the configured round on, with the configured
     * chance.
     */
    private fun showInterstitialIfDue(env: AppContext): Single<Status> =
        if (!PurchaseState.hasPurchases()
            && Storage.load(EndedRounds(0)).value >= adAfterMinRounds
            && Math.random() < adAfterVersion
        ) {
            // A failed ad becomes Failed so finishRound continues; only Success is reported to
            // analytics.
            env.adShower.show(VideoType, adAfterTimeout)
                .doOnSuccess { if (it == Status.Success) AnalyticsEventMapper.onAdsEvent(ShowInterstitial()) }
                .onErrorReturn { Status.Failed }
        } else {
            // When no ad is due, adShower is not called and NoReady is returned.
            Single.just(Status.NoReady)
        }

    fun markUserBought() {
        // From here on hasPurchases returns true and showInterstitialIfDue shows no ad.
        Storage.save(UserBuySomething(true))
    }
}
