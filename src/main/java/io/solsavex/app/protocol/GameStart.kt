package io.solsavex.app.protocol

/**
 * Arena setup (type 1): board size in world units, quadrant grid columns and rows, and the speed.
 */
class GameStart(val width: Int, val height: Int, val cols: Int, val rows: Int, val speed: Int)
