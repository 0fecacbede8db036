package io.solsavex.app.protocol

/**
 * Integer x and y pair, unlike the float Vector3.
 */
class Point(val x: Int, val y: Int)
