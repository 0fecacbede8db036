/*
 * Prints diagnostics: throwables and exceptions as stack traces, and other values to standard
 * output with a LOG prefix.
 */
package io.solsavex.app.cache

internal object Log {
    fun log(obj: Any?) {
        if (obj is Throwable) {
            obj.printStackTrace()
        } else println("LOG: " + obj)
    }

    fun logException(e: Exception) {
        e.printStackTrace()
    }


    /**
     * The new Exception's stack trace shows where logError was called.
     */
    fun logError(errorMessage: Any?, vararg args: Any?) {
        Exception("ERROR: $errorMessage " + args.joinToString()).printStackTrace()
    }
}
