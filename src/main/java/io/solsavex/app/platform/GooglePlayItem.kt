/*
 * Holds one Google Play product listing as an Entity. The snake_case field names match the keys of
 * Play's product-details JSON.
 */
package io.solsavex.app.platform

import io.solsavex.app.infrastructure.Entity

internal class GooglePlayItem(val productId: String,
                              val price: String,
                              val price_amount_micros: Long,
                              val price_currency_code: String,
                              val title: String,
                              val description: String) : Entity
