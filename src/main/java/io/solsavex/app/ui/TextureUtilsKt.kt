package io.solsavex.app.ui

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion

/**
 * Each call creates a new Texture from the path and sets linear filtering before wrapping it.
 */
fun loadRegion(internalPath: String): TextureRegion = TextureRegion(Texture(internalPath).setLinearFilter())

fun Texture.setLinearFilter() = this.apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) }
