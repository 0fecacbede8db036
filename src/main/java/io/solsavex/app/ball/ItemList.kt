package io.solsavex.app.ball

class ItemList {
    private val items = ArrayList<Any>()

    /**
     * The body is empty, so calling this changes nothing.
     */
    fun onEvent(opcode: Int, op: Int, extra: Any?) {
    }

    /**
     * Booster slot timer of the HUD (slot, duration, remaining time); there is no booster HUD
     * widget, so this does nothing.
     */
    fun start(slot: Int, duration: Int, remaining: Int) {
    }
}
