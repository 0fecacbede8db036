/*
 * Reads and writes values at absolute byte offsets of a wrapped array, big-endian as ByteBuffer
 * defaults. Each call first moves the position to its index, so calls can come in any order.
 */
package io.solsavex.app.protocol

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.Charset

class BufferAccessor(bytes: ByteArray?) {
    private val buffer: ByteBuffer = ByteBuffer.wrap(bytes);

    public fun putByte(index: Int, value: Int) {
        buffer.position(index);
        buffer.put(value.toByte())
    }

    public fun putInt(index: Int, value: Int) {
        buffer.position(index);
        buffer.putInt(index, value);
    }

    public fun getUnsignedByte(index: Int): Int {
        buffer.position(index);
        // A negative signed byte is shifted into 0..255, so -1 becomes 255.
        return buffer.get().toInt().run { if (this < 0) this + 256 else this }
    }

    public fun getUnsignedShort(index: Int): Int {
        buffer.position(index)
        // Same shift for two bytes, so 0xFFFF, read as -1, becomes 65535.
        return buffer.getShort().toInt().run { if (this < 0) this + 65536 else this }
    }


    public fun getInt(index: Int): Int {
        buffer.position(index);
        return buffer.getInt();
    }

    public fun getByte(index: Int): Int {
        buffer.position(index);
        return buffer.get().toInt();
    }

    // Reads length UTF-16 characters and cuts the text at the first NUL
    public fun getString(index: Int, length: Int): String {
        buffer.position(index)
        // Two bytes per UTF-16 unit, so length 4 reads 8 bytes. Java's UTF-16 charset decodes them
        // big-endian unless a byte-order mark says otherwise.
        val bytes = ByteArray(length * 2)
        buffer.get(bytes)
        return String(bytes, Charset.forName("UTF-16")).run {
            var result: String = this
            (0..result.lastIndex).forEach {
                if (result[it] == '\u0000') {
                    result = result.substring(0, it)
                    return result;
                }
            }

            return result
        }
    }
}
