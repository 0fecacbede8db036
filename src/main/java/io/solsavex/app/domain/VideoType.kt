package io.solsavex.app.domain

/**
 * The interstitial shown between rounds.
 */
object VideoType : Labeled("interstitial")
