package io.solsavex.app.domain

import io.solsavex.app.Skin

/**
 * The skin in use; level is the skin id, locked marks a VIP skin.
 */
class SkinChoice(val level: Int, val skin: Skin, val locked: Boolean) : SkinItem()
