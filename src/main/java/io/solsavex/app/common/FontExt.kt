package io.solsavex.app.common

import com.badlogic.gdx.graphics.g2d.b_2
import io.solsavex.app.graphics.setLinearFilter

fun b_2.withExtChars(): b_2 {
    f().a(com.badlogic.gdx.graphics.g2d.n(com.badlogic.gdx.graphics.m("font_ext_chars.png").setLinearFilter()))
    // Offsets of 0 or 0.5 on each axis put the three characters in three different quarters.
    setGlyph('@', 0f)
    setGlyph('*', 0.5f)
    setGlyph('$', 0f, 0.5f)

    return this
}

// Maps a character to a quarter of the extra characters page.
private fun b_2.setGlyph(c: Char, f1: Float, f2: Float = 0f) {
    val gl = l().b(c)
    gl.o = 1
    gl.f = f1
    gl.h = f1 + 0.5f
    gl.g = f2 + 0.5f
    gl.i = f2
    gl.b = 0
    gl.c = 0
    gl.j = 0
    // toInt drops any fraction of l().h.
    val lineHeight = l().h.toInt()
    gl.k = -lineHeight
    gl.d = lineHeight
    gl.e = lineHeight
    gl.l = lineHeight
}
