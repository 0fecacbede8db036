package io.solsavex.app.domain

/**
 * A coin pack as the coin shop shows it; best marks the highlighted pack.
 */
class CoinItem(val title: String, val best: Boolean, val sku: String)
