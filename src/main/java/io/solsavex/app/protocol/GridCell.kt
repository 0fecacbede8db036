package io.solsavex.app.protocol

/**
 * Pairs a row with a column, stored as given, unchecked.
 */
class GridCell(val row: Int, val column: Int)
