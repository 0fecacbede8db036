/*
 * Menu event for buying coins, identified by a SKU string.
 */
package io.solsavex.app.domain

class BuyCoins(val sku: String) : MenuEvent()
