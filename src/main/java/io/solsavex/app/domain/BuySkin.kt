/*
 * Menu event for buying the skin with the given numeric ID.
 */
package io.solsavex.app.domain

class BuySkin(val skinID: Int) : MenuEvent()
