package io.solsavex.app.protocol

/**
 * Wraps one tick value, read-only after construction.
 */
class Tick(val tick: Int)
