/*
 * Enumerates four circuit states: Default, Open, Closed and ClosedWithError.
 */
package io.solsavex.app.cache

enum class CircuitState { Default, Open, Closed, ClosedWithError }
