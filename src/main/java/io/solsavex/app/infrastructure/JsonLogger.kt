/*
 * Rx action that prints received bytes, decoded with the default charset, to stdout.
 */
package io.solsavex.app.infrastructure

object JsonLogger : rx.functions.Action1<ByteArray> {
    override fun call(bytes: ByteArray) =
        println("LOG: FROM JSON = ${String(bytes)}")
}
