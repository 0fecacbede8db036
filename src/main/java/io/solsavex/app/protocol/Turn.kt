/*
 * Holds one player's turn values plus a Vector3 history list that starts empty.
 */
package io.solsavex.app.protocol

import io.solsavex.app.geometry.Vector3

class Turn(val playerId: Int, val sequence: Int, val isSprinting: Boolean, val length: Int, val move: Vector3, val pointCount: Int, val boosters: Int) {
    val history = ArrayList<Vector3>()
}
