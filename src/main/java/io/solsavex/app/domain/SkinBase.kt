/*
 * Sealed root for skin base variants declared in this package.
 */
package io.solsavex.app.domain

sealed class SkinBase
