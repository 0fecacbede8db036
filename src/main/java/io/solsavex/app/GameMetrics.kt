package io.solsavex.app

/**
 * In-game HUD values: score is the current length, place and playerCount the two status bytes of
 * the server's status message, coinsEaten the coins eaten this round.
 */
data class GameMetrics(val score: Int, val place: Int, val playerCount: Int, val coinsEaten: Int)
