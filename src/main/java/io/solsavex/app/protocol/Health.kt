package io.solsavex.app.protocol

/**
 * Wraps a single health value, read-only once built.
 */
class Health(val health: Int)
