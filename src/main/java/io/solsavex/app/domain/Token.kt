/*
 * Wraps one string value; unlike the surrounding types, it does not implement Entity.
 */
package io.solsavex.app.domain

class Token(val value: String)
