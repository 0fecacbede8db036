/*
 * Pairs an id and a list of Vector3 points with a cost that stays private.
 */
package io.solsavex.app.protocol

import io.solsavex.app.geometry.Vector3

class Path(val id: Int, private val cost: Int, val data: List<Vector3>)
