package io.solsavex.app.platform

import com.badlogic.gdx.backends.android.AndroidApplicationBase
import java.util.concurrent.Executor

object UiThreadExecutor : Executor {
    override fun execute(command: Runnable) {
        (com.badlogic.gdx.g.a as AndroidApplicationBase).runOnUiThread(command)
    }
}
