/*
 * Shows an AdMob interstitial as a Single<Status>. Each subscription builds a new ad, starts
 * loading it, and polls until it is loaded before showing it. Closing the ad yields Success, and a
 * load failure yields Failed. NoReady is handed to pollUntilReady as its quit value.
 */
package io.solsavex.app.platform.ads

import android.app.Activity
import com.google.android.gms.ads.InterstitialAd
import rx.Single
import io.solsavex.app.common.Amount
import io.solsavex.app.domain.Labeled
import io.solsavex.app.domain.Status
import io.solsavex.app.platform.pollUntilReady
import io.solsavex.app.platform.subscribeOnUiThread

class AdMobAdapter(private val activity: Activity) {
    fun showAd(target: Labeled, timeout: Amount): Single<Status> {
        return Single.create(object : Single.OnSubscribe<Status> {
            override fun call(subscriber: rx.SingleSubscriber<in Status>) {
                val interstitialAd = InterstitialAd(activity)
                interstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID")
                interstitialAd.setAdListener(object : com.google.android.gms.ads.AdListener() {
                    override fun onAdClosed() = subscriber.onSuccess(Status.Success)
                    override fun onAdFailedToLoad(errorCode: Int) = subscriber.onSuccess(Status.Failed)
                })

                // Loading starts before polling begins, so isLoaded can turn true while the poll
                // is running.
                loadRequest(interstitialAd)

                subscriber.pollUntilReady(timeout, quitValue = Status.NoReady, isReady = { interstitialAd.isLoaded() }, onReady = { interstitialAd.show() })
            }
        }).subscribeOnUiThread()
    }

    private fun loadRequest(interstitialAd: InterstitialAd) {
        interstitialAd.loadAd(com.google.android.gms.ads.AdRequest.Builder().build())
    }
}
