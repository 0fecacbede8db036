/*
 * Holds a single string-keyed pair in a private property and exposes no members.
 */
package io.solsavex.app.cache

class Params(private val arg: Pair<String, Any>)
