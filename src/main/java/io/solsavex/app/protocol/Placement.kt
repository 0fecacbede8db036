/*
 * Read-only placement with an id, a position, a type, a radius and a quadrant id.
 */
package io.solsavex.app.protocol

import io.solsavex.app.geometry.Vector3

class Placement(val id: Int, val pos: Vector3, val type: Int, val radius: Float, val quadrantId: Int)
