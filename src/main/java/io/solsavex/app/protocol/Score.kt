package io.solsavex.app.protocol

/**
 * Wraps a single score value, read-only once built.
 */
class Score(val score: Int)
