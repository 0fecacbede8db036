/*
 * Holds one SizeMode for width and one for height, both wrap by default.
 */
package io.solsavex.app.ads.screen

class SizeSpec(
    val width: SizeMode = SizeMode.wrap,
    val height: SizeMode = SizeMode.wrap
)
