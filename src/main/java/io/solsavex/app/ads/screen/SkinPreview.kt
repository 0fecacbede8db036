package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.b.o
import com.badlogic.gdx.graphics.g2d.Batch
import io.solsavex.app.domain.AnimationMode
import io.solsavex.app.domain.BallRowRenderer
import io.solsavex.app.domain.SkinFrames

internal class SkinPreview: o() {

    private var model: SkinFrames? = null
    private val bounds = com.badlogic.gdx.math.j()

    fun setModel(model: SkinFrames?) {
        this.model = model
    }


    override fun x() {
        bounds.a(i() + 10, j(), k() - 2, l())
    }

    override fun a(batch: Batch, alpha: Float) {
        super.a(batch, alpha)

        // Balls draw after super, so they sit over the base drawing. A null model adds nothing.
        model?.apply { BallRowRenderer.instance.drawBalls(this, batch, bounds, AnimationMode.Dynamic) }
    }

}
