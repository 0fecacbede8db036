/*
 * Groups food placements under one quadrant id, keeping the list as passed.
 */
package io.solsavex.app.protocol

class FoodBatch(val quadrantId: Int, val foods: List<Placement>)
