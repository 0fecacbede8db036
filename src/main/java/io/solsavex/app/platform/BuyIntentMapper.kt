package io.solsavex.app.platform

import android.app.PendingIntent
import android.os.Bundle
import d.b.e
import d.g

class BuyIntentMapper(private val activity: com.badlogic.gdx.backends.android.a) : e<PendingIntent, g<Bundle?>> {
    override fun a(pendingIntent: PendingIntent): g<Bundle?> {
        return activity.launchIntentSender(pendingIntent.intentSender)
    }
}
