package io.solsavex.app.domain

/**
 * One analytics hit: category, action and an optional label.
 */
class GoogleEvent(val category: String, val action: String, val label: String?)
