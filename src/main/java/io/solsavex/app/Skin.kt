/*
 * Immutable value holder for one skin. Every field is a constructor val, and the class has no
 * behaviour of its own.
 */
package io.solsavex.app

/**
 * One skin of the skins config, as parsed from the API's JSON. balls lists the ball cells of the
 * skin's texture sheet; price is absent for skins that are not sold for coins.
 */
class Skin(val id: Int,
           val type: String,
           val category: String?,
           val price: Price?,
           val balls: IntArray,
           val miniballs: IntArray) {

    class Price(val coins: Int)
}
