/*
 * Turns a purchase PendingIntent into a Single of the result Bundle by passing its IntentSender to
 * launchIntentSender on the given activity.
 */
package io.solsavex.app.platform

import android.app.PendingIntent
import android.os.Bundle
import rx.Single
import rx.functions.Func1

class BuyIntentMapper(private val activity: com.badlogic.gdx.backends.android.AndroidApplication) : Func1<PendingIntent, Single<Bundle?>> {
    override fun call(pendingIntent: PendingIntent): Single<Bundle?> {
        return activity.launchIntentSender(pendingIntent.intentSender)
    }
}
