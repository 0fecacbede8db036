/*
 * Wraps a Kotlin function as a Runnable for submission to executors.
 */
package io.solsavex.app.cache

internal class InvokeRunnable(private val task: () -> Unit) : Runnable {
    override fun run() {
        task.invoke()
    }
}
