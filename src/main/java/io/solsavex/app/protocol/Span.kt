package io.solsavex.app.protocol

/**
 * Holds a player id and a length as given, with no check.
 */
class Span(val playerId: Int, val length: Int)
