/*
 * Appends the font_ext_chars.png texture as an extra page of a BitmapFont and points '@', '*' and
 * '$' at square quarters of it, sized to the font's line height. Glyph page 1 matches the added
 * region only when the font had a single page before.
 */
package io.solsavex.app.common

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.TextureRegion
import io.solsavex.app.ui.setLinearFilter

fun BitmapFont.withExtChars(): BitmapFont {
    regions.add(TextureRegion(Texture("font_ext_chars.png").setLinearFilter()))
    // With u and v measured from the top-left, '@' takes the top-left quarter, '*' the top-right
    // and '$' the bottom-left; for '$', v is 1.0 and v2 is 0.5.
    setGlyph('@', 0f)
    setGlyph('*', 0.5f)
    setGlyph('$', 0f, 0.5f)

    return this
}

// Maps a character to a quarter of the extra characters page.
private fun BitmapFont.setGlyph(c: Char, uOffset: Float, vOffset: Float = 0f) {
    val gl = data.getGlyph(c)
    gl.page = 1
    gl.u = uOffset
    gl.u2 = uOffset + 0.5f
    gl.v = vOffset + 0.5f
    gl.v2 = vOffset
    gl.srcX = 0
    gl.srcY = 0
    gl.xoffset = 0
    // toInt drops any fraction of data.lineHeight.
    val lineHeight = data.lineHeight.toInt()
    gl.yoffset = -lineHeight
    gl.width = lineHeight
    gl.height = lineHeight
    gl.xadvance = lineHeight
}
