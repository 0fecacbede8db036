/*
 * Bridges the app's Android activity and the VK SDK into RxJava Singles. Both helpers get the
 * activity by casting the libGDX application. request runs a VK API call when the Single is
 * subscribed and hands back the parsed model. listenForActivityResult waits for the next activity
 * result and passes it to the VK SDK, which reports the login outcome.
 */
package io.solsavex.app.platform

import android.content.Intent
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidEventListener
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKCallback
import com.vk.sdk.VKSdk
import com.vk.sdk.api.VKError
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.VKResponse
import io.solsavex.app.common.UiException
import rx.Single
import rx.SingleSubscriber

fun getActivity(): AndroidApplication = getGdxActivity()

fun <T : Any> request(request: VKRequest): Single<T> = requestSingle(request)

fun listenForActivityResult(subscriber: SingleSubscriber<in Unit>) {
    subscribeToActivityResult(subscriber)
}

/**
 * Registers a one-shot listener, so it should be subscribed before the VK login screen returns its
 * result.
 */
private fun subscribeToActivityResult(subscriber: SingleSubscriber<in Unit>) {
    val app = getGdxActivity()
    val listener = object : AndroidEventListener {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Removed first, so only the first activity result after subscribing is handled and
            // later ones are ignored.
            app.removeAndroidEventListener(this)
            // The VK callback and the subscriber calls run later, on the libGDX render thread.
            app.postRunnable {
                VKSdk.onActivityResult(requestCode, resultCode, data, object : VKCallback<VKAccessToken>() {
                    override fun onResult(res: VKAccessToken?) {
                        subscriber.onSuccess(Unit)
                    }

                    override fun onError(error: VKError) {
                        // A cancelled login becomes UiException, so callers can tell it apart from
                        // real VK errors.
                        if (error.errorCode == VKError.VK_CANCELED) {
                            subscriber.onError(UiException())
                        } else {
                            subscriber.onError(Exception("$error"))
                        }
                    }
                });
            }
        }
    }
    app.addAndroidEventListener(listener)
}

/**
 * Throws ClassCastException if the running libGDX backend is not an AndroidApplication.
 */
private fun getGdxActivity(): AndroidApplication = Gdx.app as AndroidApplication

/**
 * The request is not sent until the Single is subscribed, and each new subscription sends it
 * again.
 */
private fun <T : Any> requestSingle(request: VKRequest): Single<T> =
        Single.create<T>({ subscriber ->
            request.executeWithListener(object : VKRequest.VKRequestListener() {
                override fun onComplete(response: VKResponse) {
                    subscriber.onSuccess(response.parsedModel as T)
                }

                override fun onError(error: VKError) {
                    subscriber.onError(Exception("$error"))
                }
            })
        })
