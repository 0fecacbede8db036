/*
 * Game event carrying one Int length, with no range check on the value.
 */
package io.solsavex.app.domain

class RoundEnd(val length: Int) : GameEvent()
