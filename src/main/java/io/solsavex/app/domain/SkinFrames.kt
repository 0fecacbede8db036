package io.solsavex.app.domain

import com.badlogic.gdx.graphics.g2d.TextureRegion

/**
 * Holds the ball regions and a separate eye region.
 */
class SkinFrames(
        val balls: List<TextureRegion>,
        val eye: TextureRegion
)
