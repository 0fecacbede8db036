/*
 * Routes posted events to subscribed handlers through a java.util.Observable; a handler receives
 * an event only when the event's runtime class equals its subscribed class exactly.
 */
package io.solsavex.app.common

import java.util.Observable
import java.util.Observer
import kotlin.reflect.KClass

class EventBus {
    private val notifier = Notifier()

    fun post(event: Any) {
        notifier.notifyObservers(event)
    }

    fun <T : Any> subscribe(clazz: KClass<T>, handler: (T) -> Unit) {
        notifier.addObserver(Subscriber(clazz, handler))
    }

    private class Notifier : Observable() {
        public override fun notifyObservers(event: Any?) {
            // Observable skips notification unless the changed flag is set, so without this every
            // post would be dropped.
            setChanged()
            super.notifyObservers(event)
        }
    }

    private class Subscriber<T: Any>(private val clazz: KClass<T>, private val handler: (T) -> Unit): Observer {
        override fun update(observable: Observable?, event: Any?) {
            // A null event or an instance of a subclass fails this check and is ignored.
            if (event?.javaClass == clazz.java) {
                @Suppress("UNCHECKED_CAST")
                handler(event as T)
            }
        }
    }
}
