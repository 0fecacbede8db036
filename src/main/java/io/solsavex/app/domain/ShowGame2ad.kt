/*
 * Internal ads event without payload, usable only from inside this module.
 */
package io.solsavex.app.domain

internal class ShowGame2ad : AdsEvent()
