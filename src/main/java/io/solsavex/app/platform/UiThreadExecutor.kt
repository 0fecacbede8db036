/*
 * Runs each command on the Android UI thread. Gdx.app must be an AndroidApplicationBase when the
 * command is executed.
 */
package io.solsavex.app.platform

import com.badlogic.gdx.backends.android.AndroidApplicationBase
import java.util.concurrent.Executor

object UiThreadExecutor : Executor {
    override fun execute(command: Runnable) {
        (com.badlogic.gdx.Gdx.app as AndroidApplicationBase).runOnUiThread(command)
    }
}
