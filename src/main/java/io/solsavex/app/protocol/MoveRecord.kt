/*
 * Keeps an actor's move floats and a point count, and starts with an empty history list.
 */
package io.solsavex.app.protocol

class MoveRecord(private val actor: Int, private val move: FloatArray, val pointCount: Int) {
    val history = ArrayList<FloatArray>()
}
