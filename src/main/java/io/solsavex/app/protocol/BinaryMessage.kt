/*
 * Wraps the raw bytes of one binary WebSocket message.
 */
package io.solsavex.app.protocol

class BinaryMessage(val data: ByteArray)
