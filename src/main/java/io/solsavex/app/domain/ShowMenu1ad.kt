/*
 * Internal AdsEvent subclass without fields, so instances differ only by identity.
 */
package io.solsavex.app.domain

internal class ShowMenu1ad : AdsEvent()
