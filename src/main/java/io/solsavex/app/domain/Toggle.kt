/*
 * Immutable holder for a single enabled or disabled flag.
 */
package io.solsavex.app.domain

class Toggle(val enabled: Boolean)
