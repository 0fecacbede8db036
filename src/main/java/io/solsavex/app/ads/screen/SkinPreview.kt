/*
 * Draws the balls of an optional SkinFrames model in dynamic animation mode, inside a rectangle
 * recomputed on each layout. setModel only stores the model, so a new one shows on the next draw,
 * and a null model draws only what the base widget draws.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.scenes.scene2d.ui.Widget
import io.solsavex.app.domain.AnimationMode
import io.solsavex.app.domain.BallRowRenderer
import io.solsavex.app.domain.SkinFrames

internal class SkinPreview: Widget() {

    private var model: SkinFrames? = null
    private val bounds = Rectangle()

    fun setModel(model: SkinFrames?) {
        this.model = model
    }


    override fun layout() {
        // The drawing area starts 10 right of the widget's x and is 2 narrower than the widget.
        bounds.set(x + 10, y, width - 2, height)
    }

    override fun draw(batch: Batch, alpha: Float) {
        super.draw(batch, alpha)

        model?.apply { BallRowRenderer.drawBalls(this, batch, bounds, AnimationMode.Dynamic) }
    }

}
