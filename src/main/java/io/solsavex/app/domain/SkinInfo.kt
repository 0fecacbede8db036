package io.solsavex.app.domain

import io.solsavex.app.Skin

/**
 * An owned or free skin that can be selected; level is the skin id, locked marks a VIP skin.
 */
class SkinInfo(val level: Int, val skin: Skin, val locked: Boolean) : SkinItem()
