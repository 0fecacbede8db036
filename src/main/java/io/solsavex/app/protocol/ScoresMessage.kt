package io.solsavex.app.protocol

/**
 * One top-list row (type 6); place is 1-based.
 */
class ScoresMessage(val place: Int, val playerId: Int, val score: Int)
