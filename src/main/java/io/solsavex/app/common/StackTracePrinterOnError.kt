/*
 * Rx error action that only prints the throwable's stack trace.
 */
package io.solsavex.app.common

import rx.functions.Action1

object StackTracePrinterOnError : Action1<Throwable> {
  override fun call(t: Throwable) {
    t.printStackTrace()
  }
}
