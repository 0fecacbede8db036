package io.solsavex.app.common

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable

/**
 * Returns the drawable from getDrawable after setting its min width and min height to 4f.
 */
fun AssetCache.addPaddedChild(name: String): TextureRegionDrawable {
    val actor = getDrawable(name)
    actor.minWidth = 4f
    actor.minHeight = 4f
    return actor
}
