package io.solsavex.app.common

import java.util.Observable
import java.util.Observer
import kotlin.reflect.KClass

class EventBus {
    private val notifier = Notifier()

    /**
     * java.util.Observable delivers synchronously on the posting thread.
     */
    fun post(arg: Any) {
        notifier.notifyObservers(arg)
    }

    fun <T : Any> subscribe(clazz: KClass<T>, f: (T) -> Unit) {
        notifier.addObserver(Subscriber(clazz, f))
    }

    private class Notifier : Observable() {
        public override fun notifyObservers(o: Any?) {
            // Without setChanged, Observable skips the notification.
            setChanged()
            super.notifyObservers(o)
        }
    }

    private class Subscriber<T: Any>(private val clazz: KClass<T>, private val f: (T) -> Unit): Observer {
        override fun update(observable: Observable?, o: Any?) {
            // Only an exact class match is delivered, so subclasses and null posts reach no
            // subscriber.
            if (o?.javaClass == clazz.java) {
                @Suppress("UNCHECKED_CAST")
                f(o as T)
            }
        }
    }
}
