package io.solsavex.app.domain

/**
 * A VIP pack sold for coins: id is the pack name sent to buyVip, score its price.
 */
class Achievement(val id: String, val title: String, val score: Int, val isfeatured: Boolean = false)
