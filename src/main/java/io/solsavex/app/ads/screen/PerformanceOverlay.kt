package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.b.g
import com.badlogic.gdx.f.a.b.p
import com.badlogic.gdx.graphics.b_2
import com.badlogic.gdx.graphics.g2d.a_2
import io.solsavex.app.common.AssetCache
import io.solsavex.app.ball.FrameTimer

class PerformanceOverlay(
    resources: AssetCache
) : p() {
    private val fpsLabel: g

    init {
        val style = g.a_2().apply {
            b = b_2.d
            a = resources.getFont("font.fnt")
        }

        a(10.0f, 10.0f)
        fpsLabel = g(null, style).apply {
            a(12)
            a(10.0f, 10.0f)
            g(0.5f)
        }

        c(800f, 480f)
    }

    private var lastUpdateTime = 0L
    private fun runThrottled(action: () -> Unit) {
        // The text updates at most once per second, when more than 1000 ms have passed. The first
        // draw always updates because the last time starts at zero.
        val actionNeeded = System.currentTimeMillis() - lastUpdateTime > 1000
        if (actionNeeded) {
            action()
            lastUpdateTime = System.currentTimeMillis()
        }
    }

    override fun a(batch: a_2, parentAlpha: Float) {
        super.a(batch, parentAlpha)
        runThrottled {
            val info = "FPS: ${FrameTimer.fps}, Lat: ${FrameTimer.averageFrameTime}"
            fpsLabel.a(info)
        }
        // The label is drawn on every frame and keeps the last text between updates.
        fpsLabel.a(batch, parentAlpha)
    }
}
