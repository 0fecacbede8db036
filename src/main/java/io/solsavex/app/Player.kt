package io.solsavex.app

/**
 * One row of the in-game top list: isMe marks the own snake, online the premium flag from the
 * player's user info.
 */
data class Player(val isMe: Boolean, val name: String, val score: Int, val online: Boolean)
