/*
 * Thin wrappers over standard number, list, array and URL-encoding calls, kept as top-level
 * helpers.
 */
package io.solsavex.app.cache

import java.net.URLEncoder

/**
 * Truncates toward zero: 1.7f gives 1 and -1.7f gives -1.
 */
fun toInt(f: Float): Int = f.toInt()

// Inserts the items at the front of the list and returns the new size.
inline fun <T> ArrayList<T>.prependAll(vararg items: T): Int {
    // Index 0 prepends, so the items come before existing entries, in argument order.
    addAll(0, items.asList())
    return size
}

inline val ByteArray.byteLength get() = size

/**
 * Throws IndexOutOfBoundsException on an empty list.
 */
fun <T> ArrayList<T>.removeLast(): T = removeAt(size - 1)

/**
 * Form encoding, so a space becomes + rather than %20.
 */
inline fun urlEncode(value: String): String = URLEncoder.encode(value, "UTF-8")

/**
 * Joining ["a", "b"] with ',' gives "a,b"; an empty list gives an empty string.
 */
inline fun List<String>.joinChars(c: Char) = joinToString(c.toString())
