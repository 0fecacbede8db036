package io.solsavex.app.protocol

import io.solsavex.app.geometry.Vector3

/**
 * history starts empty; the x and y of move can still change.
 */
class Turn(val playerId: Int, val sequence: Int, val isEnded: Boolean, val duration: Int, val move: Vector3, val damage: Int, val healing: Int) {
    val history = ArrayList<Vector3>()
}
