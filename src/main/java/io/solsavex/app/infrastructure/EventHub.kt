/*
 * Wraps a private EventBus, forwarding posted messages and class-keyed subscriptions so callers
 * never reach the bus directly.
 */
package io.solsavex.app.infrastructure

import io.solsavex.app.common.EventBus
import kotlin.reflect.KClass

class EventHub {

    private val bus = EventBus()

    fun post(msg: Any) {
        bus.post(msg)
    }

    fun <T : Any> subscribe(clazz: KClass<T>, callback: (T) -> Unit) {
        bus.subscribe(clazz, callback)
    }

}
