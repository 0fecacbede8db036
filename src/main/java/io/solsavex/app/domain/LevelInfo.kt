package io.solsavex.app.domain

import io.solsavex.app.Skin

/**
 * A VIP skin that a non-VIP user cannot take; level is the skin id.
 */
class LevelInfo(val level: Int, val skin: Skin) : SkinItem()
