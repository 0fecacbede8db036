package io.solsavex.app.domain

import io.solsavex.app.Skin

/**
 * An owned or free skin that can be selected; vip marks a VIP skin.
 */
class SkinInfo(val skinId: Int, val skin: Skin, val vip: Boolean) : SkinItem()
