/*
 * Rx action that accepts any value, null included, and does nothing.
 */
package io.solsavex.app.common

import rx.functions.Action1

object NoOpConsumer : Action1<Any?> {
  override fun call(t: Any?) {
  }
}
