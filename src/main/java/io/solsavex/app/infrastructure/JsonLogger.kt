package io.solsavex.app.infrastructure

object JsonLogger : d.b.b_2<ByteArray> {
    /**
     * Bytes are decoded with the platform default charset.
     */
    override fun a(t: ByteArray) =
        println("LOG: FROM JSON = ${String(t)}")
}
