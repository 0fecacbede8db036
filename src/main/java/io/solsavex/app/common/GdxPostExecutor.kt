/*
 * Executor that queues each command on the libGDX render thread via postRunnable.
 */
package io.solsavex.app.common

import com.badlogic.gdx.Gdx
import java.util.concurrent.Executor

object GdxPostExecutor : Executor {
  override fun execute(command: Runnable) {
    Gdx.app.postRunnable(command)
  }
}
