package io.solsavex.app.domain

import io.solsavex.app.Skin

/**
 * The skin in use; vip marks a VIP skin.
 */
class SkinChoice(val skinId: Int, val skin: Skin, val vip: Boolean) : SkinItem()
