/*
 * Draws a small light-gray line showing FrameStats' FPS and average frame time over this group's
 * children. The text is rebuilt at most once a second, but the label is drawn on every frame.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.AssetCache
import io.solsavex.app.ball.FrameStats

class PerformanceOverlay(
    resources: AssetCache
) : WidgetGroup() {
    private val fpsLabel: Label

    init {
        val style = Label.LabelStyle().apply {
            fontColor = Color.LIGHT_GRAY
            font = resources.getFont("font.fnt")
        }

        setPosition(10.0f, 10.0f)
        fpsLabel = Label(null, style).apply {
            setAlignment(Align.bottomLeft)
            setPosition(10.0f, 10.0f)
            setFontScale(0.5f)
        }

        setSize(800f, 480f)
    }

    private var lastUpdateTime = 0L
    /**
     * Runs action only when more than 1000 ms have passed since its last run; lastUpdateTime
     * starts at 0, so the first draw always sets the text.
     */
    private fun runThrottled(action: () -> Unit) {
        if (System.currentTimeMillis() - lastUpdateTime > 1000) {
            action()
            lastUpdateTime = System.currentTimeMillis()
        }
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        super.draw(batch, parentAlpha)
        runThrottled {
            fpsLabel.setText("FPS: ${FrameStats.getFps()}, Lat: ${FrameStats.averageFrameTime}")
        }
        // fpsLabel is never added as a child, so super.draw skips it and it is drawn here by hand.
        fpsLabel.draw(batch, parentAlpha)
    }
}
