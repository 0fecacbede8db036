package io.solsavex.app.domain

import io.solsavex.app.Skin

class SkinOffer(val level: Int, val amount: Int, val skin: Skin, val locked: Boolean) : SkinItem()
