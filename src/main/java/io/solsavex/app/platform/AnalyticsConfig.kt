/*
 * Supplies the analytics tracking id used to build the Google Analytics tracker.
 */
package io.solsavex.app.platform

fun getTrackingId(): String = loadTrackingId()

private fun loadTrackingId() = "UA-XXXXXXXX-X"
