package io.solsavex.app.protocol

/**
 * bonus defaults to null; name, active, score and bonus can be reassigned.
 */
class PlayerInfo (val id: Int = 0,
                  var name: String,
                  private val rank: Int = 0,
                  var active: Boolean,
                  var score: Int,
                  var bonus: Int? = null
)
