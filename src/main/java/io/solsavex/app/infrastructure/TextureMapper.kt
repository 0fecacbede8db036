package io.solsavex.app.infrastructure

import io.solsavex.app.common.toImage

object TextureMapper : d.b.e<com.badlogic.gdx.graphics.m, com.badlogic.gdx.f.a.c.f> {

    /**
     * Each loaded texture is converted by toImage.
     */
    override fun a(m: com.badlogic.gdx.graphics.m): com.badlogic.gdx.f.a.c.f = toImage(m)
}
