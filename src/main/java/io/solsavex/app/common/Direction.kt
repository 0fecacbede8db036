/*
 * Enum with exactly two constants, Next and Prev, and no extra behaviour.
 */
package io.solsavex.app.common

enum class Direction {
    Next,
    Prev
}
