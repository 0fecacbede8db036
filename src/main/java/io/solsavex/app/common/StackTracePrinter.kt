/*
 * Rx action that prints the given throwable's stack trace to standard error.
 */
package io.solsavex.app.common

import rx.functions.Action1

object StackTracePrinter : Action1<Throwable> {
  override fun call(t: Throwable) {
    t.printStackTrace()
  }
}
