/*
 * Holds a confirmation dialog's title and its two answer labels.
 */
package io.solsavex.app.domain

class ConfirmDialog(val title: String, val yes: String, val no: String)
