package io.solsavex.app.domain

/**
 * An error object in an API reply, carrying its error_code.
 */
class ErrorCodeException(val code: Int) : Exception("API error $code")
