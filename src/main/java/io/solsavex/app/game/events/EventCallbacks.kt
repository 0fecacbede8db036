/*
 * Three hooks that accept any message, even null, and return without acting.
 */
package io.solsavex.app.game.events

class EventCallbacks() {
    fun onEnter(message: Any?) {
    }

    fun onUpdate(message: Any?) {
    }

    fun onExit(message: Any?) {
    }
}
