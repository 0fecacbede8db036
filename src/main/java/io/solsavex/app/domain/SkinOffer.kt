/*
 * Offer pairing a skin id and skin with an amount and vip flag.
 */
package io.solsavex.app.domain

import io.solsavex.app.Skin

class SkinOffer(val skinId: Int, val amount: Int, val skin: Skin, val vip: Boolean) : SkinItem()
