/*
 * Fetches a named drawable from the asset cache and gives it a 4-by-4 minimum size before
 * returning it.
 */
package io.solsavex.app.common

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable

/**
 * Returns the drawable from getDrawable after setting its min width and min height to 4f.
 */
fun AssetCache.getDrawableWithMinSize(name: String): TextureRegionDrawable {
    val drawable = getDrawable(name)
    drawable.minWidth = 4f
    drawable.minHeight = 4f
    return drawable
}
