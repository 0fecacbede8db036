/*
 * Scene-building step that wraps a drawable in an EasedImage, attaches it to the current scope's
 * parent and then lets the caller configure it.
 */
package io.solsavex.app.common

import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable

fun SceneContext.easedImage(image: Drawable, init: EasedImage.() -> Unit) {
  // Throws ClassCastException if image is not a TextureRegionDrawable.
  EasedImage(image as TextureRegionDrawable).also {
    // The image is added to parent before init runs.
    parent.addActor(it)
    it.init()
  }
}
