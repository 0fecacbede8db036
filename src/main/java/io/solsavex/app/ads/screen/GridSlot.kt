/*
 * Wraps one integer index and carries no other state or behavior.
 */
package io.solsavex.app.ads.screen

internal class GridSlot(val index: Int)
