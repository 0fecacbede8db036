/*
 * Turns an asset path into a linearly filtered TextureRegion. It tries the app's bundled files
 * first and local storage second.
 */
package io.solsavex.app.ui

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion

/**
 * Each call creates a new Texture from the path and sets linear filtering before wrapping it.
 * A file not bundled with the app (a downloaded skin) is read from local storage.
 */
fun loadRegion(internalPath: String): TextureRegion = TextureRegion(Texture(Gdx.files.internal(internalPath).takeIf { it.exists() } ?: Gdx.files.local(internalPath)).setLinearFilter())

/**
 * Sets linear minification and magnification filtering and returns the same texture, so the call
 * can be chained.
 */
fun Texture.setLinearFilter() = this.apply { setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear) }
