package io.solsavex.app.domain

import com.badlogic.gdx.scenes.scene2d.utils.Drawable

/**
 * The profile picture, ready to draw.
 */
class ProfileImage(val image: Drawable)
