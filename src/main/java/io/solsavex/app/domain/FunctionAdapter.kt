package io.solsavex.app.domain

import io.reactivex.functions.Function

/**
 * Wraps a Kotlin lambda so it can be passed where RxJava expects a Function.
 */
internal class FunctionAdapter<T, R>(private val function: (T) -> R) : Function<T, R> {
    override fun apply(t: T): R = function(t)
}
