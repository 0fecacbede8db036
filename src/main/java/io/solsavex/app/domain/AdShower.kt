/*
 * Contract for showing an ad; the outcome arrives as a Status in a Single.
 */
package io.solsavex.app.domain

import io.solsavex.app.common.Amount
import rx.Single

/**
 * Shows an ad, waiting at most timeout for one to become ready.
 */
interface AdShower {
    fun show(target: Labeled, timeout: Amount): Single<Status>
}
