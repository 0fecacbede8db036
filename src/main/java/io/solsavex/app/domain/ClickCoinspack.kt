/*
 * Menu event for clicking a coins pack identified by a string id.
 */
package io.solsavex.app.domain

class ClickCoinspack(val id: String) : MenuEvent()
