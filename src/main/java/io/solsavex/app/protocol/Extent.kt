package io.solsavex.app.protocol

/**
 * Stores width and height as given, without validation.
 */
class Extent(val width: Int, val height: Int)
