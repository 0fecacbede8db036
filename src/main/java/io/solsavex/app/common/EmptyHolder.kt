/*
 * Declares a stateless singleton object with no members.
 */
package io.solsavex.app.common

object EmptyHolder
