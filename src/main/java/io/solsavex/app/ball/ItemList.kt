/*
 * Keeps a private list of objects; onEvent takes event data and has an empty body.
 */
package io.solsavex.app.ball

class ItemList {
    private val items = ArrayList<Any>()

    fun onEvent(slot: Int, duration: Int, remaining: Any?) {
    }
}
