package io.solsavex.app.protocol

/**
 * Pairs an integer count with a float strength, both read-only.
 */
class Impulse(val count: Int, val strength: Float)
