package io.solsavex.app.protocol

/**
 * Wraps one quest status, read-only after construction.
 */
class Ticket(val status: Int)
