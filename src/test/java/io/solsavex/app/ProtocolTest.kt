/*
 * Checks the binary protocol without the app. A server batch is built with DataOutputStream,
 * decoded by ServerMessage.decode, and every field is compared. An unknown type must fail the
 * whole batch. PacketWriter's output is compared byte for byte.
 */
package io.solsavex.app

import io.solsavex.app.cache.GameContext
import io.solsavex.app.protocol.EatLootMessage
import io.solsavex.app.protocol.Event
import io.solsavex.app.protocol.GameStart
import io.solsavex.app.protocol.Impulse
import io.solsavex.app.protocol.MinimapMessage
import io.solsavex.app.protocol.PacketWriter
import io.solsavex.app.protocol.PlayerInfo
import io.solsavex.app.protocol.Point
import io.solsavex.app.protocol.ScoresMessage
import io.solsavex.app.protocol.ServerMessage
import io.solsavex.app.protocol.Turn
import io.solsavex.app.protocol.Waypoint
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

class ProtocolTest {
    /**
     * DataOutputStream writes big-endian and does not buffer, so the array holds everything the
     * block wrote.
     */
    private fun bytes(body: DataOutputStream.() -> Unit) = ByteArrayOutputStream().also { DataOutputStream(it).body() }.toByteArray()
    /**
     * An empty skin list is enough for decoding.
     */
    private val context = GameContext(emptyList())

    @Test
    fun decodesABatchOfServerMessages() {
        val batch = bytes {
            // Each message starts with its type byte; type 0 carries no body.
            writeByte(0)
            writeByte(1); writeShort(4096); writeShort(4096); writeByte(8); writeByte(8); writeByte(15)
            writeByte(2); writeInt(7); writeByte(0); writeByte(1); writeInt(40); writeByte(100); writeByte(-100); writeByte(2); writeByte(0)
            // The first history point is absolute and the next bytes are offsets: 1000 - 15 = 985
            // and 2000 + 3 = 2003, as the history assertion expects.
            writeShort(1000); writeShort(2000); writeByte(-15); writeByte(3)
            writeByte(5); writeByte(9); writeByte(2); writeByte(0x3A); writeByte(0xF0)
            writeByte(6); writeByte(1); writeInt(7); writeInt(40)
            writeByte(21); writeInt(7); writeInt(8)
            writeByte(26); writeByte(1); writeInt(55); writeShort(1); writeByte(0); writeShort(2); writeInt(3); writeShort(0)
            writeByte(28); writeInt(90); writeInt(7); writeByte(1)
            // The name is written as ten UTF-16 chars padded with NUL; decoding must trim the
            // padding to give Бот.
            writeByte(31); writeInt(7); "Бот".padEnd(10, '\u0000').forEach { writeChar(it.code) }; writeByte(0); writeByte(1); writeShort(6)
            writeByte(32); writeInt(7); writeByte(255)
            writeByte(33); writeInt(7); writeShort(1200); writeShort(2100)
        }
        val messages = ServerMessage.decode(context, batch)
        // Messages come back in batch order, one for each type byte.
        assertEquals(listOf(0, 1, 2, 5, 6, 21, 26, 28, 31, 32, 33), messages.map { it.type })
        val start = messages[1].data as GameStart
        assertEquals(listOf(4096, 4096, 8, 8, 15), listOf(start.width, start.height, start.cols, start.rows, start.speed))
        val turn = messages[2].data as Turn
        assertEquals(listOf(7, true, 40), listOf(turn.playerId, turn.isSprinting, turn.length))
        assertEquals(listOf(1000f, 2000f, 985f, 2003f), turn.history.flatMap { listOf(it.x, it.y) })
        val minimap = messages[3].data as MinimapMessage
        assertEquals(listOf(9, 3f, 10f, 15f, 0f), listOf(minimap.sector) + minimap.markers.flatMap { listOf(it.x, it.y) })
        val score = messages[4].data as ScoresMessage
        assertEquals(listOf(1, 7, 40), listOf(score.place, score.playerId, score.score))
        assertEquals(listOf(7, 8), (messages[5].data as Point).let { listOf(it.playerId, it.killerId) })
        val over = messages[6].data as Event
        assertEquals(listOf(1, 55), listOf(over.isNewRecord, over.bestLength))
        assertEquals(listOf(90, 7, 1), (messages[7].data as EatLootMessage).let { listOf(it.lootId, it.playerId, it.type) })
        val info = messages[8].data as PlayerInfo
        assertEquals(listOf(7, "Бот", true, 6), listOf(info.id, info.name, info.premium, info.skinId))
        // The angle is compared as a float within 1e-5.
        assertEquals(Math.PI.toFloat(), (messages[9].data as Impulse).angle, 1e-5f)
        assertEquals(listOf(1200f, 2100f), (messages[10].data as Waypoint).point.let { listOf(it.x, it.y) })
    }

    @Test
    fun unknownServerMessageTypeFailsTheBatch() {
        // Type 99 fails after the valid type-0 message; the trailing byte is never reached and no
        // partial list is returned.
        val error = runCatching { ServerMessage.decode(context, byteArrayOf(0, 99, 1)) }.exceptionOrNull()
        assertTrue(error?.message, error?.message == "cant decode server message with type 99")
    }

    @Test
    fun packetWriterTagsEachValue() {
        val writer = PacketWriter()
        writer.writeByte(1)
        writer.writeAngle(0f)
        writer.writeInt(509)
        writer.writeEnd()
        // The expected buffers fix the exact encoding, so any change to a tag, a width or the
        // angle scale must be matched here.
        assertArrayEquals(byteArrayOf(2, 1, 5, 127, 4, 0, 0, 1, -3, 0), writer.buffer)
        // A fresh writer isolates the encoding of the angle -π.
        assertArrayEquals(byteArrayOf(5, 0), PacketWriter().apply { writeAngle(-Math.PI.toFloat()) }.buffer)
    }
}
