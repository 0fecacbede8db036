package io.solsavex.app.protocol

/**
 * Wraps a single player id, read-only once built.
 */
class Health(val playerId: Int)
