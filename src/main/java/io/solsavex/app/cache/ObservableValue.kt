/*
 * Holds a value and passes it to listeners; a listener returning true is removed, or never stored
 * if it does so in addListener.
 */
package io.solsavex.app.cache

class ObservableValue<T>(private var value: T) {

    private val listeners = ArrayList<(T) -> Boolean>()

    fun addListener(listener: (T) -> Boolean) {
        if (!listener(value)) {
            listeners.add(listener)
        }
    }

    fun setValue(value: T) {
        this.value = value
        listeners.toList().forEach {
            if (it(value)) {
                listeners.remove(it)
            }
        }
    }
}
