/*
 * Shows the Unity Ads placement named by the target and reports the outcome as a Single<Status>.
 * Each subscription initializes the SDK again with a listener tied to that subscriber, installs
 * that listener, and then polls until the placement is ready. Once it is ready, a server id is
 * attached and the ad is shown. A completed view yields Success, while any other finish or an
 * error yields Failed. initialize warms the SDK with a listener that ignores all callbacks.
 */
package io.solsavex.app.platform.ads

import android.app.Activity
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.PlayerMetaData
import rx.Single
import rx.SingleSubscriber
import io.solsavex.app.common.Amount
import io.solsavex.app.domain.Labeled
import io.solsavex.app.domain.RewardedVideo
import io.solsavex.app.domain.Status
import io.solsavex.app.platform.pollUntilReady
import io.solsavex.app.platform.subscribeOnUiThread

class UnityAdsAdapter(private val activity: Activity) {
    private val gameId = "YOUR_UNITY_GAME_ID"


    fun showAd(target: Labeled, timeout: Amount): Single<Status> {
        return Single.create(object : Single.OnSubscribe<Status> {
            override fun call(subscriber: SingleSubscriber<in Status>) {
                val listener = object: IUnityAdsListener {
                    override fun onUnityAdsFinish(placementId: String?, result: UnityAds.FinishState) {
                        // Only COMPLETED counts as Success, so a skipped or errored finish maps to
                        // Failed.
                        subscriber.onSuccess(if (result == UnityAds.FinishState.COMPLETED) Status.Success else Status.Failed)
                    }
                    override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
                        subscriber.onSuccess(Status.Failed)
                    }
                    override fun onUnityAdsStart(placementId: String?) {}
                    override fun onUnityAdsReady(placementId: String?) {}
                }
                UnityAds.initialize(activity, gameId, listener, false)
                // Setting the listener here as well as in initialize makes sure the callbacks
                // reach this subscription's subscriber.
                UnityAds.setListener(listener)
                // The placement is looked up by target.name, both for the readiness check and for
                // show.
                subscriber.pollUntilReady(timeout, quitValue = Status.NoReady, isReady = {
                    UnityAds.isReady(target.name)
                }, onReady = {
                    val serverId = (target as? RewardedVideo)?.serverId
                    setServerId(activity, serverId)
                    UnityAds.show(activity, target.name)
                })
            }
        }).subscribeOnUiThread()
    }

    private fun setServerId(activity: Activity, serverId: String?) {
        val playerMetaData = PlayerMetaData(activity)
        // A null serverId is replaced with the literal "ignore" before commit, so a value is
        // always set.
        playerMetaData.setServerId(serverId ?: "ignore")
        playerMetaData.commit()
    }

    /**
     * Called from AdRouter's constructor, before any showAd subscription exists.
     */
    fun initialize() {
        UnityAds.initialize(activity, gameId, NoOpUnityAdsListener(), false)
    }

    /**
     * Used only by initialize; every callback is intentionally empty.
     */
    private class NoOpUnityAdsListener : IUnityAdsListener {
        override fun onUnityAdsStart(placementId: String?) {}
        override fun onUnityAdsFinish(placementId: String?, result: UnityAds.FinishState?) {}
        override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {}
        override fun onUnityAdsReady(placementId: String?) {}
    }
}
