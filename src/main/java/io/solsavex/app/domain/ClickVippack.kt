/*
 * Menu event for clicking a VIP pack identified by a string id.
 */
package io.solsavex.app.domain

class ClickVippack(val id: String) : MenuEvent()
