package io.solsavex.app.protocol

/**
 * Wraps one error code, read-only after construction.
 */
class Tick(val errorCode: Int)
