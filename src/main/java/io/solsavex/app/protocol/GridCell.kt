package io.solsavex.app.protocol

/**
 * Pairs a player id with a booster, stored as given, unchecked.
 */
class GridCell(val playerId: Int, val booster: Int)
