/*
 * Game event carrying a ControlType label, assigned once in the init block.
 */
package io.solsavex.app.domain

// Round actions
class RoundControl(label: ControlType) : GameEvent() {
    val label: ControlType

    init {
        this.label = label
    }
}
