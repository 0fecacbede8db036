package io.solsavex.app

import io.solsavex.app.run.GameRun
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.standin.StandInServers

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @Test
    fun freshInstallShowsLoginAfterLoading() {
        StandInServers.startForApp()
        val run = GameRun()
        run.frame()
        println("FIRST: " + run.texts())
        run.waitFor("login") { run.texts().any { it.contains("НЕ СЕЙЧАС") } }
        println("LOGIN: " + run.texts())
    }
}
