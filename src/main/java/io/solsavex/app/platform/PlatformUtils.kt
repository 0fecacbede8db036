/*
 * Android-side helpers that connect rx Singles with the main thread and with activity results.
 * They cover scheduling on UiThreadExecutor, gated notifications, a Bundle list setter, polling
 * until something is ready, and turning an IntentSender result into a Single.
 */
package io.solsavex.app.platform

import android.app.Notification
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.NotificationManagerCompat
import rx.Single
import rx.SingleSubscriber
import io.solsavex.app.common.Amount
import io.solsavex.app.common.toMillis
import io.solsavex.app.common.toArrayList

fun <T> Single<T>.subscribeOnUiThread(): Single<T> {
    return subscribeOn(rx.schedulers.Schedulers.from(UiThreadExecutor))
}

fun NotificationManagerCompat.notifyIfEnabled(id: Int, notification: Notification) {
    if (NotificationSettings.isEnabled()) {
        notify(id, notification)
    }
}

fun Bundle.putStringList(key: String, list: List<String>): Bundle {
    this.putStringArrayList(key, list.toArrayList())
    return this
}

/**
 * The first check runs at once on the calling thread, and later ones run on the main looper. Only
 * the timeout emits a value, so on readiness onReady must complete the subscriber itself. With a 3
 * s timeout, checks fall near 0, 500, … ms until one runs after the 3,000 ms deadline.
 */
fun <T> SingleSubscriber<in T>.pollUntilReady(timeout: Amount, quitValue: T, isReady: () -> Boolean, onReady: () -> Unit) {
    val deadline = System.currentTimeMillis() + timeout.toMillis()
    val handler = Handler(Looper.getMainLooper())
    // Checks every 500 ms on the main thread until ready, past the deadline or unsubscribed.
    object : Runnable {
        override fun run() {
            if (isUnsubscribed()) {
                // unsubscribed (the search was cancelled), no more checks needed and no ad shown
            } else if (isReady()) {
                onReady()
            } else if (System.currentTimeMillis() > deadline) {
                onSuccess(quitValue)
            } else {
                handler.postDelayed(this, 500)
            }
        }
    }.run()
}

fun com.badlogic.gdx.backends.android.AndroidApplication.launchIntentSender(intentSender: IntentSender): Single<Bundle?> {
    return Single.create(object : Single.OnSubscribe<Bundle?> {
        override fun call(subscriber: SingleSubscriber<in Bundle?>) {
            startIntentSenderForResult(intentSender, 1, Intent(), 0, 0, 0)
            // The listener removes itself on the first activity result of any request code, but
            // emits only for code 1, the code used above.
            this@launchIntentSender.addAndroidEventListener(object : com.badlogic.gdx.backends.android.AndroidEventListener {
                override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
                    removeAndroidEventListener(this)
                    if (requestCode == 1) subscriber.onSuccess(intent?.extras)
                }
            })
        }
    }).subscribeOnUiThread()
}
