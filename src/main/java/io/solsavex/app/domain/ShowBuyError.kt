/*
 * Internal error event without fields, visible only inside this module.
 */
package io.solsavex.app.domain

internal class ShowBuyError : ErrorsEvent()
