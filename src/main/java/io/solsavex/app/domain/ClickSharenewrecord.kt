/*
 * Game event with no data, for sharing a new record.
 */
package io.solsavex.app.domain

class ClickSharenewrecord : GameEvent()
