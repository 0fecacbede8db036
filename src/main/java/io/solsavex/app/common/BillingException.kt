/*
 * An exception type, visible only inside this module, carrying no message or cause.
 */
package io.solsavex.app.common

internal class BillingException : Exception()
