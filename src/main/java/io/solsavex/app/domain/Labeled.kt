/*
 * Sealed base class that gives each subclass a constructor-supplied name.
 */
package io.solsavex.app.domain

sealed class Labeled(val name: String)
