/*
 * Two display modes, Default and Readonly, with no behaviour of their own.
 */
package io.solsavex.app.ads.screen

enum class VipDisplayMode {
    Default,
    Readonly
}
