/*
 * Read-only loot record with an id, a Vector3 position, a quadrant id and a rarity.
 */
package io.solsavex.app.protocol

import io.solsavex.app.geometry.Vector3

class Loot(val id: Int, val pos: Vector3, val quadrantId: Int, val rarity: Int)
