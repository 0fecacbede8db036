/*
 * Collects small helpers for screen resolution, console logging, array resizing, random numbers
 * and clamping.
 */
package io.solsavex.app.cache

import kotlin.math.floor

object Util {

    fun noop() {
    }

    fun resolution(any: Any?): Resolution {
        // The argument is ignored, so every call returns 800x480 with scale and zoom 1.
        return Resolution(800, 480, 1f, 1f)
    }

    fun logError(any: Any?, e: Exception) {
        Exception("$any", e).printStackTrace()
    }

    fun logPrint(any: Any?, vararg args: Any?) {
        println("LOG: $any ${args.joinToString()}")
    }

    class Resolution(val width: Int, val height: Int, val scale: Float?, private val zoom: Float)

    private val colorPattern = Regex("^#?([a-f\\d]{2})([a-f\\d]{2})([a-f\\d]{2})$")

    fun logType(type: String, params: Params? = null) {

    }

    fun copyOf(src: ByteArray, newSize: Int): ByteArray {
        // Grows (zero-padded) as well as shrinks, like Java's Arrays.copyOf.
        return src.copyOf(newSize)
    }

    inline fun randomFloat(to: Float, from: Float): Float {
        // The upper bound comes first: randomFloat(10f, 2f) yields a value in [2, 10).
        return (Math.random() * (to - from) + from).toFloat()
    }

    inline fun clamp(value: Float, min: Float, max: Float): Float {
        // If min exceeds max, max is returned.
        return minOf(maxOf(value, min), max)
    }

    inline fun randomInt(max: Int, min: Int): Int {
        val range = max - min + 1
        // Both bounds are inclusive: randomInt(6, 1) gives range 6, so floor(r*6) is 0 to 5, and
        // adding 1 gives 1 to 6.
        return (floor(Math.random() * range) + min).toInt()
    }

    fun logInfo(t: Any?, vararg args: Any?) {
        Log.logError(t, *args)
    }
}
