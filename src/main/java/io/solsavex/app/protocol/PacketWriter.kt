/*
 * Builds an outgoing packet as tagged fields. Each write saves the current end offset and grows
 * the array by the field's size. It then writes a one-byte tag and the payload through a
 * BufferAccessor. The buffer stays null until the first write.
 */
package io.solsavex.app.protocol

import io.solsavex.app.cache.Util

class PacketWriter {
    var buffer: ByteArray? = null
        private set

    private var offset = 0

    // Grows the buffer by count bytes
    private fun ensureCapacity(count: Int) {
        if (buffer != null) {
            buffer = Util.copyOf(buffer!!, offset + count)
            offset += count
        } else {
            buffer = ByteArray(count);
            offset = count
        }
    }

    fun writeAngle(angle: Float) {
        // Saved before ensureCapacity moves offset forward, so the tag lands at the old end and
        // not after the new space.
        val offset = offset
        ensureCapacity(2);
        BufferAccessor(buffer).apply {
            putByte(offset, ANGLE)
            // Maps an angle in [-PI, PI] onto a single byte
            putByte(offset + 1, (((angle + PI) / (PI * 2)) * 255).toInt())
        }
    }

    fun writeByte(value: Int) {
        val offset = offset
        ensureCapacity(2)
        BufferAccessor(buffer).apply {
            putByte(offset, BYTE)
            // putByte keeps only the low eight bits, so 300 is stored as 44.
            putByte(offset + 1, value)
        }
    }

    fun writeEnd() {
        val offset = offset
        ensureCapacity(1)
        BufferAccessor(buffer).apply {
            putByte(offset, END)
        }
    }

    fun writeInt(value: Int) {
        val offset = offset
        ensureCapacity(5)
        BufferAccessor(buffer).apply {
            putByte(offset, INT)
            putInt(offset + 1, value)
        }
    }

    companion object {
        private const val END = 0
        private const val BYTE = 2
        private const val INT = 4
        private const val ANGLE = 5
        private const val PI = 3.1415927f
    }

}
