package io.solsavex.app.ads.screen

/**
 * Readonly shows the coins bar without its plus button; Default shows everything.
 */
enum class CoinsBarMode {
    Default,
    Readonly
}
