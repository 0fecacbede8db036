package io.solsavex.app.protocol

/**
 * Wraps a single quadrant id, read-only once built.
 */
class Score(val quadrantId: Int)
