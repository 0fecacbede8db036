package io.solsavex.app.platform.ads

import android.app.Activity
import com.google.android.gms.ads.h
import d.g
import io.solsavex.app.common.Amount
import io.solsavex.app.domain.Labeled
import io.solsavex.app.domain.Status
import io.solsavex.app.platform.pollUntilReady
import io.solsavex.app.platform.subscribeOnUiThread

class AdMobAdapter(private val activity: Activity) {
    fun showAd(target: Labeled, timeout: Amount): g<Status> {
        return g.a(object : g.a<Status> {
            override fun a(subscriber: d.h<Status>) {
                val interstitialAd = h(activity)
                interstitialAd.a("YOUR_ADMOB_AD_UNIT_ID")
                interstitialAd.a(object : com.google.android.gms.ads.a() {
                    override fun c() = subscriber.a(Status.Success)
                    override fun a(errorCode: Int) = subscriber.a(Status.Failed)
                })

                loadRequest(interstitialAd)

                subscriber.pollUntilReady(timeout, quitValue = Status.NoReady, isReady = { interstitialAd.a() }, f = { interstitialAd.b() })
            }
        }).subscribeOnUiThread()
    }

    private fun loadRequest(interstitialAd: h) {
        val request = com.google.android.gms.ads.c.a().a()
        interstitialAd.a(request)
    }
}
