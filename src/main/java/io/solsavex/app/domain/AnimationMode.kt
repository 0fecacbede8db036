/*
 * Tells BallRowRenderer whether to draw a skin's row still or waving over time.
 */
package io.solsavex.app.domain

/**
 * How a skin preview is drawn: still, or animated.
 */
enum class AnimationMode {
    Static, Dynamic
}
