/*
 * Holds a value and pushes every update to its listeners, calling each new listener at once with
 * the current value.
 */
package io.solsavex.app.common

class ObservableValue<T>(private var _value: T) {
    private val listeners = ArrayList<(T) -> Boolean>()

    // A listener returning true is done and is not kept.
    fun listen(listener: (T) -> Boolean) {
        if (!listener(_value)) {
            listeners.add(listener)
        }
    }

    fun setValue(value: T) {
        _value = value
        update(_value)
    }

    fun update(value: T) {
        this._value = value
        // Iterating a copy lets listeners be removed during the loop without a
        // ConcurrentModificationException.
        listeners.toTypedArray().forEach {
            if (it(value)) listeners.remove(it)
        }
    }
}
