package io.solsavex.app.domain

/**
 * A coin pack as the store lists it; price in whole currency units.
 */
class CoinSku(val id: String, val title: String, val price: Int, val currency: String)
