package io.solsavex.app.protocol

/**
 * Pairs an integer player id with a float angle, both read-only.
 */
class Impulse(val playerId: Int, val angle: Float)
