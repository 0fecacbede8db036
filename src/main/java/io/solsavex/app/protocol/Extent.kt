package io.solsavex.app.protocol

/**
 * Stores place and playerCount as given, without validation.
 */
class Extent(val place: Int, val playerCount: Int)
