/*
 * Declares an empty singleton object with no state or members.
 */
package io.solsavex.app.cache

object Holder {

}
