package io.solsavex.app.domain

import io.solsavex.app.Skin

/**
 * A VIP skin that a non-VIP user cannot take.
 */
class LevelInfo(val skinId: Int, val skin: Skin) : SkinItem()
