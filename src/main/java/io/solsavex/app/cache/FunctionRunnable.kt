/*
 * Adapts a Kotlin function so that libGDX can post it as a Runnable.
 */
package io.solsavex.app.cache

class FunctionRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function.invoke()
    }
}
