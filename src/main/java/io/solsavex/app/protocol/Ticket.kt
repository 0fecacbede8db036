package io.solsavex.app.protocol

/**
 * Wraps one number, read-only after construction.
 */
class Ticket(val number: Int)
