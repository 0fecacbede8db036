/*
 * Loads textures and bitmap fonts on demand and keeps them by name, so repeated lookups reuse one
 * instance. Every texture or font it creates goes through register into one list, and dispose
 * frees them all at once, so nothing taken from the cache should be used after that call. Tiled
 * images from getImage bypass the maps, so each call loads and registers a fresh texture.
 */
package io.solsavex.app.common

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable
import com.badlogic.gdx.utils.Disposable
import io.solsavex.app.ui.setLinearFilter

/**
 * Cache loaded assets like fonts and drawables
 */
class AssetCache : Disposable {

    /**
     * Owns every texture and font made here; only dispose releases them.
     */
    private val disposables = ArrayList<Disposable>()
    private val fonts = HashMap<String, BitmapFont>()
    private val drawables = HashMap<String, TextureRegionDrawable>()

    fun getRegion(name: String) : TextureRegion {
        return drawables.getOrPut(name) {
            // Falls back to local storage (downloaded skins), then the classpath, when no internal
            // file exists; shares the drawables map with getDrawable, so whichever loads a name first wins.
            val file = Gdx.files.internal(name).takeIf { it.exists() } ?: Gdx.files.local(name).takeIf { it.exists() } ?: Gdx.files.classpath(name)
            TextureRegionDrawable(TextureRegion(
                    register(Texture(file)).setLinearFilter()
            ))
        }.region
    }

    fun getDrawable(name: String) = drawables.getOrPut(name) {
        TextureRegionDrawable(TextureRegion(
                register(Texture(name)).setLinearFilter()
                ))
    }

    fun getImage(name: String) = TiledDrawable(TextureRegion(register(Texture(name))))

    /**
     * Keys on the normalized name, so "font" and "font.fnt" share one cached font.
     */
    fun getFont(name: String) = fonts.getOrPut(name.withFntExtension()) {
        loadFont(name.withFntExtension())
    }

    private fun String.withFntExtension() = if (endsWith(".fnt")) this else this + ".fnt"

    private fun loadFont(name: String) : BitmapFont {
        return register(BitmapFont(Gdx.files.internal(name))).apply {
            // Markup lets label text carry inline color tags.
            data.markupEnabled = true
            region.texture.setLinearFilter()
        }.withExtChars()
    }

    /**
     * Returns its argument, so creating and registering fit in one expression.
     */
    private fun <T : Disposable> register(disposable: T) = disposable.apply { disposables.add(this) }
    override fun dispose() {
        drawables.clear()
        disposables.forEach(Disposable::dispose)
    }
}
