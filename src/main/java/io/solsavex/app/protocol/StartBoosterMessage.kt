package io.solsavex.app.protocol

/**
 * A booster started (type 40) for a player, with its HUD slot, duration and remaining time.
 */
class StartBoosterMessage(val playerId: Int, val booster: Int, val slot: Int, val duration: Int, val remaining: Int)
