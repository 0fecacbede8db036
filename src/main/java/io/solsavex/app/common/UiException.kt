/*
 * Declares an exception type with no message or cause of its own.
 */
package io.solsavex.app.common

class UiException : Exception()
