/*
 * An Executor that hands every command to the libGDX application loop through postRunnable instead
 * of running it inline.
 */
package io.solsavex.app.common

import com.badlogic.gdx.Gdx
import java.util.concurrent.Executor

/**
 * Used by subscribeOnGdx, so subscription work is queued to the render thread.
 */
object GdxSubscribeExecutor : Executor {
  override fun execute(command: Runnable) {
    Gdx.app.postRunnable(command)
  }
}
