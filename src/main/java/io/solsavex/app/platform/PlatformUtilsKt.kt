package io.solsavex.app.platform

import android.app.Notification
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.aj
import d.g
import d.h
import io.solsavex.app.common.Amount
import io.solsavex.app.common.asMillis
import io.solsavex.app.common.toArrayList

fun <T> d.g<T>.subscribeOnUiThread(): d.g<T> {
    return b(d.e.a.a(UiThreadExecutor))
}

fun aj.notifyIfEnabled(id: Int, n: Notification) {
    if (NotificationSettings.isEnabled()) {
        a(id, n)
    }
}

fun Bundle.putStringList(key: String, list: List<String>): Bundle {
    this.putStringArrayList(key, list.toArrayList())
    return this
}

fun <T> h<T>.pollUntilReady(timeout: Amount, quitValue: T, isReady: () -> Boolean, f: () -> Unit) {
    val deadline = System.currentTimeMillis() + timeout.asMillis()
    val handler = Handler(Looper.getMainLooper())
    // Checks every 500 ms on the main thread until ready, past the deadline or unsubscribed.
    object : Runnable {
        override fun run() {
            if (isReady()) {
                f()
            } else if (System.currentTimeMillis() > deadline) {
                a(quitValue)
            } else if (c()) {
                // unsubscribed, no more checks needed
            } else {
                handler.postDelayed(this, 500)
            }
        }
    }.run()
}

fun com.badlogic.gdx.backends.android.a.launchIntentSender(intentSender: IntentSender): d.g<Bundle?> {
    return g.a(object : g.a<Bundle?> {
        override fun a(subscriber: h<Bundle?>) {
            startIntentSenderForResult(intentSender, 1, Intent(), 0, 0, 0)
            this@launchIntentSender.a(object : com.badlogic.gdx.backends.android.g {
                override fun a(requestCode: Int, resultCode: Int, intent: Intent?) {
                    b(this)
                    if (requestCode == 1) subscriber.a(intent?.extras)
                }
            })
        }
    }).subscribeOnUiThread()
}
