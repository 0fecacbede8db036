/*
 * Asynchronously decides whether a confirm dialog is entitled, emitting a Boolean.
 */
package io.solsavex.app.infrastructure

import io.solsavex.app.domain.ConfirmDialog

interface EntitlementChecker {
    fun hasEntitlement(dialog: ConfirmDialog): rx.Single<Boolean>
}
