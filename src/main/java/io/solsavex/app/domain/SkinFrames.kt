package io.solsavex.app.domain

import com.badlogic.gdx.graphics.g2d.TextureRegion

/**
 * Holds the data regions and a separate eye region.
 */
class SkinFrames(
        val data: List<TextureRegion>,
        val eye: TextureRegion
)
