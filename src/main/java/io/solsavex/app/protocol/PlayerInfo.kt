package io.solsavex.app.protocol

/**
 * timeoutId defaults to null; name, premium, skinId and timeoutId can be reassigned.
 */
class PlayerInfo (val id: Int = 0,
                  var name: String,
                  private val rank: Int = 0,
                  var premium: Boolean,
                  var skinId: Int,
                  var timeoutId: Int? = null
)
