package io.solsavex.app.protocol

/**
 * Groups loots under one id, keeping the list as passed.
 */
class LootBatch(val id: Int, val loots: List<Loot>)
