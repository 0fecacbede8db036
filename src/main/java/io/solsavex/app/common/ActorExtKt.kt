package io.solsavex.app.common

import com.badlogic.gdx.f.a.c.l

/**
 * Returns the drawable from getDrawable after passing 4f to both e and f.
 */
fun AssetCache.addPaddedChild(name: String): l {
    val actor = getDrawable(name)
    actor.e(4f)
    actor.f(4f)
    return actor
}
