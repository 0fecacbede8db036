package io.solsavex.app.protocol

/**
 * A food eaten (type 22): the food, its eater and the eater's new length.
 */
class EatMessage(val foodId: Int, val playerId: Int, val length: Int)
