package io.solsavex.app.protocol

/**
 * Holds start and end as given, with no ordering check.
 */
class Span(val start: Int, val end: Int)
