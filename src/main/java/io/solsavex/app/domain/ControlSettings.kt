/*
 * Stores the chosen control type and announces changes on the event hub. Readers always take the
 * value from Storage and never from the event. setControlType changes the type, and
 * observeControlType reacts to changes, including one immediate post made at registration.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.infrastructure.Storage

/**
 * Calls the callback with the stored control type on every [ControlType] event, starting right away
 */
fun AppContext.observeControlType(callback: (ControlType) -> Unit) {
    // The event payload is ignored; the stored type is read instead.
    eventHub.subscribe(ControlType::class) { callback(getControlType()) }
    eventHub.post(ControlType.Classic) // Bootstrap
}

/**
 * ControlType.Classic is the default passed to Storage.load.
 */
fun getControlType() = Storage.load(ControlType.Classic)

fun AppContext.setControlType(type: ControlType) {
    // Saved before posting so subscribers read the new type.
    Storage.save(type)
    // Classic only triggers listeners, which read storage.
    eventHub.post(ControlType.Classic)
}
