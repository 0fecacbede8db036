/*
 * Decodes a byte buffer from the server into a list of typed messages. The companion decode reads
 * the unsigned type byte at the current offset, builds a ServerMessage for it and calls its
 * decode. That decode dispatches on type to one reader. Each reader pulls fields through readByte,
 * readShort, readInt, readSignedByte and readString, each of which advances consumed, and stores
 * the result in data. The returned consumed count, type byte included, moves the outer offset to
 * the next message, and readers for quadrant-relative items also use context.sessionConfig for the
 * quadrant's position and the session width.
 */
package io.solsavex.app.protocol

import io.solsavex.app.cache.GameContext
import io.solsavex.app.cache.byteLength
import io.solsavex.app.cache.toFloatArray
import io.solsavex.app.geometry.Vector3

/**
 * One instance decodes one message; type is fixed at construction and picks the reader that decode
 * calls.
 */
class ServerMessage(private val context: GameContext, val type: Int) {
    private lateinit var view: BufferAccessor
    /**
     * Types 0 and 3 never assign data, so reading it on those messages throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: Any
    private var offset = 0
    private var consumed = 0

    /**
     * Returns the message's length in bytes, type byte included, or 0 for a type with no reader,
     * which the companion decode treats as an error.
     */
    fun decode(view: BufferAccessor, offset: Int): Int {
        this.view = view
        this.offset = offset
        // Starting at 1 skips the type byte, so the first field is read at offset + 1.
        consumed = 1

        when (type) {
            0 -> readNothing()
            1 -> readGameStart()
            2 -> readNewPlayer()
            3 -> readEmpty()
            4 -> readStatus()
            5 -> readMarkerList()
            6 -> readScores()
            7 -> readError()
            10 -> readPlayerAdded()
            11 -> readHidePlayer()
            12 -> readHideQuad()
            20 -> readSegments()
            21 -> readDie()
            22 -> readEat()
            23 -> readAddFood()
            24 -> readStartSprint()
            25 -> readStopSprint()
            26 -> readGameOver()
            27 -> readLootItem()
            28 -> readEatLoot()
            30 -> readRevealFood()
            31 -> readUserInfo()
            32 -> readMoveCursor()
            33 -> readMoveSync()
            34 -> readRevealLoot()
            40 -> readStartBooster()
            41 -> readStopBooster()
            42 -> readPoints()
            50 -> readSetupQuest()
            51 -> readQuestUpdate()
            52 -> readQuestDone()
            else -> consumed = 0
        }

        return consumed
    }

    companion object Decoder {

        // Messages are packed back to back; each decode reports how many bytes it used.
        fun decode(context: GameContext, input: ByteArray): List<ServerMessage> {
            val messages = arrayListOf<ServerMessage>()
            val view = BufferAccessor(input)
            val length = input.byteLength

            var offset = 0
            // Each accepted message moves offset forward by at least 1, so the loop ends; a
            // type-25 message, for example, is 1 + 4 bytes and moves offset by 5.
            while (offset < length) {
                val type = view.getUnsignedByte(offset)
                val message = ServerMessage(context, type)
                val size = message.decode(view, offset)
                // Throwing here also keeps the loop from spinning forever on the same offset.
                if (size <= 0) {
                    throw Exception("cant decode server message with type $type")
                }
                offset += size
                messages.add(message)
            }
            return messages
        }
    }

    private fun readGameStart() {
        // Kotlin evaluates arguments left to right, so their order is the wire order: two shorts
        // and three bytes, 7 bytes after the type byte.
        data = GameStart(readShort(), readShort(), readByte(), readByte(), readByte())
    }

    private fun readNothing() {
    }

    private fun readEmpty() {
    }

    private fun readError() {
        data = Tick(readByte())
    }

    private fun readScores() {
        data = ScoresMessage(readByte(), readInt(), readInt())
    }

    private fun readStatus() {
        data = Extent(readByte(), readByte())
    }

    private fun readMarkerList() {
        val kind = readByte()
        val count = readByte()
        val markers = CountedList<Vector3>()
        // A count of 0 makes the range 0..-1, which is empty.
        for (index in 0..(count - 1)) {
            // Each byte packs two 4-bit coordinates.
            val packed = readByte()
            // For packed 0x35 the high nibble gives 3 and the low nibble gives 5.
            markers.add(Vector3.of((packed and 0xf0) ushr 4, packed and 0x0f))
        }

        data = MinimapMessage(kind, count, markers)
    }

    // The first point is absolute, every following one is a delta from the previous point.
    private fun readNewPlayer() {
        // The fixed header takes 4 + 1 + 1 + 4 + 1 + 1 + 1 + 1 = 14 bytes before any points.
        val turn = Turn(readInt(), readByte(), readByte() != 0, readInt(), Vector3.of(readSignedByte(), readSignedByte()), readByte(), readByte())
        // turn.pointCount sets how many points follow; 0 reads none.
        for (i in 0..(turn.pointCount - 1)) {
            if (i == 0) {
                turn.history.add(Vector3.of(readShort(), readShort()))
            } else {
                // Example: a previous point (100, 200) and deltas (-3, 4) give (97, 204); since
                // deltas are signed bytes, each step moves -128..127 per axis.
                val previousPath = turn.history[i - 1]
                // This local offset shadows the field only inside this block; the read helpers
                // still use the field.
                val offset = Vector3.of(readSignedByte(), readSignedByte())
                offset.x += previousPath.x
                offset.y += previousPath.y

                turn.history.add(offset)
            }
        }

        data = turn
    }

    private fun readPlayerAdded() {
        // The wire layout is identical to readNewPlayer.
        val turn = Turn(readInt(), readByte(), readByte() != 0, readInt(), Vector3.of(readSignedByte(), readSignedByte()), readByte(), readByte())
        for (i in 0..(turn.pointCount - 1)) {
            if (i == 0) {
                turn.history.add(Vector3.of(readShort(), readShort()))
            } else {
                val previousPath = turn.history[i - 1]
                val offset = Vector3.of(readSignedByte(), readSignedByte())
                offset.x += previousPath.x
                offset.y += previousPath.y

                turn.history.add(offset)
            }
        }

        data = turn
    }

    private fun readHidePlayer() {
        data = Health(readInt())
    }

    private fun readHideQuad() {
        data = Score(readShort())
    }

    private fun readSegments() {
        // The header is one unsigned short, two signed bytes and one byte; the points after it are
        // unsigned shorts, so they are never negative.
        val record = MoveRecord(readShort(), toFloatArray(readSignedByte(), readSignedByte()), readByte())
        // pointCount is the number of coordinate pairs that follow, 4 bytes each.
        for (i in 0..record.pointCount - 1) {
            record.history.add(toFloatArray(readShort(), readShort()))
        }
        data = record
    }

    // The angle byte is mapped onto the range -PI..PI.
    private fun readMoveCursor() {
        // readByte yields 0..255: 0 maps to -PI, 255 to PI and 128 to about 0.0123.
        data = Impulse(readInt(), (readByte() / 255f) * Math.PI.toFloat() * 2 - Math.PI.toFloat())
    }

    private fun readMoveSync() {
        data = Waypoint(readInt(), Vector3.of(readShort(), readShort()))
    }

    private fun readDie() {
        data = Point(readInt(), readInt())
    }

    private fun readGameOver() {
        data = Event(readByte(), readInt(), readShort(), readByte(), readShort(), readInt(), readShort())
    }

    // Positions are byte offsets inside a quadrant; the last byte packs a 5-bit and a 3-bit value.
    private fun readAddFood() {
        val foodId = readInt()
        val quadrantId = readShort()
        // The quadrant is found by the id just read, so the session config must already hold that
        // entry when this message arrives.
        val quadrant = context.sessionConfig.getItems()[quadrantId]
        // With width 510 the scale is 2, so a byte of 10 places the item 20 units from the
        // quadrant's position.
        val quadrantZoom = 1f / 255f * context.sessionConfig.getWidth()
        val position = Vector3(quadrant.getPosition().x + (readByte() * quadrantZoom), quadrant.getPosition().y + (readByte() * quadrantZoom))
        val state = readByte()

        // For state 0x2B the upper five bits give 5 and the lower three give 3 * 6.25 = 18.75; the
        // second value ranges 0..43.75.
        data = Placement(foodId, position, (state and 0xf8) ushr 3, (state and 0x07) * 6.25f, quadrantId)
    }

    private fun readRevealFood() {
        val quadrantId = readShort()
        val count = readShort()
        // The list is pre-sized by count; each entry takes 4 + 1 + 1 + 1 = 7 bytes, and a count of
        // 0 gives an empty batch.
        val tiles = ArrayList<Placement>(count)

        val quadrant = context.sessionConfig.getItems()[quadrantId]
        val quadrantZoom = 1f / 255f * context.sessionConfig.getWidth()
        for (index in 0..(count - 1)) {
            val foodId = readInt()
            val position = Vector3(quadrant.getPosition().x + (readByte() * quadrantZoom), quadrant.getPosition().y + (readByte() * quadrantZoom))
            val state = readByte()
            tiles.add(Placement(foodId, position, (state and 0xf8) ushr 3, (state and 0x07) * 6.25f, quadrantId))
        }

        data = FoodBatch(quadrantId, tiles)
    }

    private fun readEat() {
        data = EatMessage(readInt(), readInt(), readInt())
    }

    private fun readStartSprint() {
        data = Span(readInt(), readInt())
    }

    private fun readStopSprint() {
        data = Stock(readInt())
    }

    private fun readUserInfo() {
        // readString(10) consumes 20 bytes, so this message is 1 + 4 + 20 + 1 + 1 + 2 = 29 bytes
        // long.
        data = PlayerInfo(readInt(), readString(10), readByte(), readByte() != 0, readShort())
    }

    private fun readStartBooster() {
        data = StartBoosterMessage(readInt(), readByte(), readByte(), readByte(), readShort())
    }

    private fun readStopBooster() {
        data = GridCell(readInt(), readByte())
    }

    private fun readPoints() {
        // An unsigned short count allows up to 65535 points, each made of two raw unsigned bytes
        // with no quadrant scaling.
        val count = readShort()
        val positions = CountedList<Vector3>()

        for (index in 0..(count - 1)) {
            positions.add(Vector3.of(readByte(), readByte()))
        }

        data = positions
    }

    private fun readSetupQuest() {
        val quest = SetupQuestMessage(readByte(), readShort(), readShort(), readShort())

        // The name length comes from quest.nameLength() after the header fields are read; rank and
        // score follow the string, so that length decides where they are read.
        quest.name = readString(quest.nameLength())
        quest.rank = readByte()
        quest.score = readByte()

        data = quest
    }

    private fun readQuestUpdate() {
        data = Cost(readShort(), readShort())
    }

    private fun readQuestDone() {
        data = Ticket(readByte())
    }

    private fun readLootItem() {
        // Unlike readRevealLoot, the position here is two absolute unsigned shorts, not bytes
        // scaled inside a quadrant.
        data = Loot(readInt(), Vector3(readShort().toFloat(), readShort().toFloat()), readShort(), readByte())
    }

    private fun readRevealLoot() {
        val quadrantId = readShort()
        val count = readShort()
        val units = ArrayList<Loot>(count)
        val quadrant = context.sessionConfig.getItems()[quadrantId]
        val quadrantZoom = 1f / 255f * context.sessionConfig.getWidth()
        for (index in 0..(count - 1)) {
            // Arguments run left to right, so each entry reads an int, the x and y bytes, then one
            // more byte, 7 bytes in all; quadrantId comes from the header, not from each entry.
            units.add(Loot(readInt(), Vector3(quadrant.getPosition().x + (readByte() * quadrantZoom), quadrant.getPosition().y + (readByte() * quadrantZoom)), quadrantId, readByte()))
        }

        data = LootBatch(quadrantId, units)
    }

    private fun readEatLoot() {
        data = EatLootMessage(readInt(), readInt(), readByte())
    }

    private fun readByte(): Int {
        val result = view.getUnsignedByte(offset + consumed)

        consumed += 1
        return result
    }

    private fun readShort(): Int {
        val result = view.getUnsignedShort(offset + consumed)

        consumed += 2
        return result
    }

    private fun readInt(): Int {
        val result = view.getInt(offset + consumed)

        consumed += 4

        return result
    }

    private fun readSignedByte(): Int {
        val result = view.getByte(offset + consumed)

        consumed += 1
        return result
    }

    // Strings are stored as two bytes per character.
    private fun readString(length: Int): String {
        val result = view.getString(offset + consumed, length)

        // A length of 5 moves the cursor by 10 bytes.
        consumed += length * 2
        return result
    }
}
