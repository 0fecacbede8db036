package io.solsavex.app.protocol

/**
 * Wraps a single count and is read-only after construction.
 */
class Stock(val count: Int)
