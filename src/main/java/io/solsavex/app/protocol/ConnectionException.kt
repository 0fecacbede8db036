/*
 * Exception with a message and a cause, used for socket failures.
 */
package io.solsavex.app.protocol

class ConnectionException(message: String?, cause: Exception?) : Exception(message, cause) {
}
