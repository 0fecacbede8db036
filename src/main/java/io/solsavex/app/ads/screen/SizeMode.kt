/*
 * Two sizing modes, fill and wrap, chosen per axis by SizeSpec.
 */
package io.solsavex.app.ads.screen

enum class SizeMode {
    fill,
    wrap
}
