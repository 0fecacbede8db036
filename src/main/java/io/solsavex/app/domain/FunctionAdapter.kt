/*
 * Adapts a Kotlin function to Func1 by delegating call to it.
 */
package io.solsavex.app.domain

import rx.functions.Func1

internal class FunctionAdapter<T, R>(private val function: (T) -> R) : Func1<T, R> {
    override fun call(t: T): R = function(t)
}
