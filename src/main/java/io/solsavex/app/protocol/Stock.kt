package io.solsavex.app.protocol

/**
 * Wraps a single player id and is read-only after construction.
 */
class Stock(val playerId: Int)
