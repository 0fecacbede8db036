/*
 * Two control schemes, Classic and JoyStick, usable as an entity value.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

enum class ControlType : Entity {
    Classic, JoyStick
}
