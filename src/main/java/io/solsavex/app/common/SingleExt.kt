/*
 * RxJava 1 Single helpers that move callbacks onto the libGDX render thread and differ in how
 * errors and the Subscription are handled. Most go through observeOnGdx, which delivers through
 * GdxPostExecutor, so results arrive on a later frame rather than inline. subscribeOnGdx uses
 * GdxSubscribeExecutor for the subscribe side instead. subscribeQuietly alone skips the thread
 * switch.
 */
package io.solsavex.app.common

import io.solsavex.app.infrastructure.AppContext
import rx.Single
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * Exactly one argument is non-null: the value on success, the error on failure.
 */
fun <T> Single<T>.subscribeWithCallbacks(subscriber: (T?, Throwable?) -> Unit) {
  // The Subscription is not kept, so the caller cannot cancel it.
  observeOnGdx().subscribe(
    { subscriber(it, null) },
    { subscriber(null, it) }
  )
}

fun <T> Single<T>.subscribeWithHandlers(onSuccess: (T) -> Unit, onFail: (Throwable) -> Unit) {
  // Delivers like subscribeWithCallbacks but with separate handlers; this Subscription is dropped
  // too.
  observeOnGdx().subscribe(onSuccess, onFail)
}

/**
 * The subscription is kept in env.subscriptions; errors only print a stack trace.
 */
fun <T> Single<T>.subscribeWithEnv(env: AppContext, onSuccess: (T) -> Unit) {
  observeOnGdx().subscribe(
    onSuccess,
    StackTracePrinterOnFail
  ).also { env.subscriptions.add(it) }
}

/**
 * The caller owns the returned Subscription.
 */
fun <T> Single<T>.subscribeLogged(onSuccess: (T) -> Unit): Subscription {
  return observeOnGdx().subscribe(
    onSuccess,
    StackTracePrinterOnError
  )
}

/**
 * Results go through Gdx.app.postRunnable, so callbacks run on the render thread.
 */
fun <T> Single<T>.observeOnGdx(): Single<T> {
  return this.observeOn(Schedulers.from(GdxPostExecutor))
}

fun <T> Single<T>.subscribeOnGdx(): Single<T> {
  // Changes only where the upstream subscribe runs, not where results arrive; use observeOnGdx for
  // the delivery side.
  return this.subscribeOn(Schedulers.from(GdxSubscribeExecutor))
}

/**
 * Emits this value at once to each subscriber.
 */
fun <T> T.toSingle(): Single<T> = Single.just(this)

/**
 * No observeOn here: success is dropped and errors print on the emitting thread.
 */
fun <T> Single<T>.subscribeQuietly() {
  subscribe(NoOpConsumer, StackTracePrinter)
}
