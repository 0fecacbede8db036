package io.solsavex.app.domain

/**
 * The server refused a VIP purchase: not enough coins.
 */
class NickException : Exception()
