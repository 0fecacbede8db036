/*
 * Rx function that turns a texture into a drawable via toImage, for use in map operators.
 */
package io.solsavex.app.infrastructure

import io.solsavex.app.common.toImage

object TextureMapper : rx.functions.Func1<com.badlogic.gdx.graphics.Texture, com.badlogic.gdx.scenes.scene2d.utils.Drawable> {

    override fun call(texture: com.badlogic.gdx.graphics.Texture): com.badlogic.gdx.scenes.scene2d.utils.Drawable = texture.toImage()
}
