/*
 * Pairs an id with a Vector3 point; both references are fixed.
 */
package io.solsavex.app.protocol

import io.solsavex.app.geometry.Vector3

class Waypoint(val id: Int, val point: Vector3)
