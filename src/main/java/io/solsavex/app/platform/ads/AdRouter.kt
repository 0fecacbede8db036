/*
 * Implements AdShower by routing each request by its target: the VideoType object goes to AdMob,
 * and RewardedVideo instances go to Unity Ads.
 */
package io.solsavex.app.platform.ads

import android.app.Activity
import io.solsavex.app.common.Amount
import io.solsavex.app.domain.AdShower
import io.solsavex.app.domain.Labeled
import io.solsavex.app.domain.RewardedVideo
import io.solsavex.app.domain.VideoType

class AdRouter(private val activity: Activity) : AdShower {

    /**
     * Unity Ads is initialized once, at construction, with a listener that ignores every event.
     */
    init {
        UnityAdsAdapter(activity).initialize()
    }

    override fun show(target: Labeled, timeout: Amount) = when(target) {
        VideoType -> AdMobAdapter(activity).showAd(target, timeout)
        is RewardedVideo -> UnityAdsAdapter(activity).showAd(target, timeout)
    }
}
