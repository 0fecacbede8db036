/*
 * Pairs a public price with a tier that stays private.
 */
package io.solsavex.app.protocol

class Cost(val price: Int, private val tier: Int)
