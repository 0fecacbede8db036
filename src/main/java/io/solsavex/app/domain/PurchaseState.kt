/*
 * Reads the stored purchase flag that RewardManager.markUserBought sets; it is false until then.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Storage

object PurchaseState {
    /**
     * True once anything was bought; a purchase disables ads for good.
     */
    fun hasPurchases(): Boolean = Storage.load(UserBuySomething(false)).value
}
