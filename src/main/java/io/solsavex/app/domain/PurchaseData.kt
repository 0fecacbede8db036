/*
 * Data-class Entity holding a purchase's package name, product id and token, compared by value.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

data class PurchaseData(val packageName: String, val productId: String, val purchaseToken: String) : Entity
