package io.solsavex.app.domain

/**
 * A VIP pack sold for coins: id is the pack name sent to buyVip, price its cost in coins.
 */
class Achievement(val id: String, val title: String, val price: Int, val isfeatured: Boolean = false)
