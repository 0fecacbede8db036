/*
 * Sealed root for the skin list entries that buildSkinItems produces.
 */
package io.solsavex.app.domain

sealed class SkinItem
