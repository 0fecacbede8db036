package io.solsavex.app.domain

import io.solsavex.app.Skin

class SkinOffer(val amount: Int, val skin: Skin, val enabled: Boolean) : SkinItem()
