/*
 * Turns an entitlement check into a yes/no AlertDialog and reports the user's choice as a Single.
 */
package io.solsavex.app.platform

import android.app.Activity
import android.app.AlertDialog
import io.solsavex.app.domain.ConfirmDialog
import io.solsavex.app.infrastructure.EntitlementChecker
import rx.Single

class ConfirmDialogPrompt(private val activity: Activity) : EntitlementChecker {

    /**
     * The dialog opens on each subscription: the positive button emits true and the negative
     * button emits false.
     */
    override fun hasEntitlement(info: ConfirmDialog)
            = Single.create<Boolean>({ subscriber ->
        AlertDialog.Builder(activity)
                .setMessage(info.title)
                .setPositiveButton(info.yes) { _, _ -> subscriber.onSuccess(true) }
                .setNegativeButton(info.no) { _, _ -> subscriber.onSuccess(false) }
                .show()
    }).subscribeOnUiThread()
}
