/*
 * Quest header fields plus name, rank and score assigned after construction; nameLength returns
 * the id field.
 */
package io.solsavex.app.protocol

/**
 * Quest setup (type 50). The header is followed by the quest text, whose length in UTF-16 units is
 * the last header field, and two more bytes.
 */
class SetupQuestMessage(val type: Int, val progress: Int, val timeout: Int, val id: Int) {
    var name: String = ""
    var rank: Int = 0
    var score: Int = 0

    fun nameLength(): Int = id
}
