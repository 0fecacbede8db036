package io.solsavex.app

/**
 * In-game HUD values: score is the current length, width and height the two status bytes of the
 * server's status message (place and player count), gameCount the coins eaten this round.
 */
data class GameMetrics(val score: Int, val width: Int, val height: Int, val gameCount: Int)
