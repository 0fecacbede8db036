package io.solsavex.app.protocol

/**
 * Integer pair of a player id and its killer's id.
 */
class Point(val playerId: Int, val killerId: Int)
