/*
 * Accepts protocol Event objects through handle, which leaves them unprocessed.
 */
package io.solsavex.app.cache

import io.solsavex.app.protocol.Event

class EventHandler {
    fun handle(event: Event) {
    }
}
