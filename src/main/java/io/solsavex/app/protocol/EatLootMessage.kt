package io.solsavex.app.protocol

/**
 * A loot item eaten (type 28); type 1 is a coin.
 */
class EatLootMessage(val lootId: Int, val playerId: Int, val type: Int)
