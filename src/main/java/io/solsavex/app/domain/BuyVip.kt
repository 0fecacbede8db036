/*
 * Menu event for buying a VIP item identified by a string id.
 */
package io.solsavex.app.domain

class BuyVip(val id: String) : MenuEvent()
