package io.solsavex.app.protocol

/**
 * Groups loots under one quadrant id, keeping the list as passed.
 */
class LootBatch(val quadrantId: Int, val loots: List<Loot>)
