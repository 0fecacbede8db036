package io.solsavex.app.common

import com.badlogic.gdx.f.a.c.f
import com.badlogic.gdx.f.a.c.l

fun SceneContext.easedImage(image: f, init: EasedImage.() -> Unit) {
  // Throws ClassCastException if image is not an l.
  EasedImage(image as l).also {
    // The image is added to parent before init runs.
    parent.b(it)
    it.init()
  }
}
