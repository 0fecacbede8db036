/*
 * Converts Int arguments to a FloatArray one element at a time, and gives libGDX IntMap a put
 * alias named insertAt.
 */
package io.solsavex.app.cache

/**
 * For example, (1, 2) gives [1f, 2f], and no arguments give an empty array.
 */
fun toFloatArray(vararg items: Int): FloatArray {
    val floats = FloatArray(items.size)
    for (i in items.indices) {
        floats[i] = items[i].toFloat()
    }
    return floats
}

/**
 * put stores value under the key index and replaces any value already there; entries under other
 * keys stay where they are.
 */
fun <T> com.badlogic.gdx.utils.IntMap<T>.insertAt(index: Int, value: T) = this.put(index, value)
