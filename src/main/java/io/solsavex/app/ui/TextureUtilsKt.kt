package io.solsavex.app.ui

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.n

/**
 * Each call creates a new Texture from the path and sets linear filtering before wrapping it.
 */
fun loadRegion(internalPath: String): n = n(Texture(internalPath).setLinearFilter())

fun Texture.setLinearFilter() = this.apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) }
