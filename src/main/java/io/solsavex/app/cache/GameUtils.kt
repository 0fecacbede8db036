/*
 * Small game helpers: growth-tolerant list iteration, linear interpolation, id-based membership
 * checks, hex colour parsing and steering the player's snake. steerTowards is the only one with
 * game state. It reads the snake's current move vector from the context and limits how far its
 * heading may turn in one call. It then hands the player a steering point on a circle around a
 * fixed screen spot. Every call stands alone: nothing is cached between frames, and delta alone
 * sets how much turning a call allows.
 */
package io.solsavex.app.cache

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.MathUtils
import io.solsavex.app.ball.Food
import io.solsavex.app.ball.KillEffect
import kotlin.math.max
import kotlin.math.min

/**
 * Size is re-read on every pass, so items appended by the action are visited too.
 */
inline fun <T> List<T>.forEachItem(action: (T) -> Unit) {
    // Indexing replaces an iterator, so appending inside action raises no
    // ConcurrentModificationException as an ArrayList iterator would.
    var i = 0
    while (i < this.size) {
        action(this[i])
        i++
    }
}

/**
 * t = 0 gives a and t = 1 gives b. For example, lerp(0, 8, 0.25) = 2.
 */
fun lerp(a: Float, b: Float, t: Float): Float = (1 - t) * a + t * b

/**
 * Matches on id, not equality. This is a linear scan.
 */
fun List<KillEffect>.containsId(item: KillEffect) = this.find { it.id == item.id } != null
/**
 * Same id-only linear scan as containsId, keyed on foodId, so two different Food objects with the
 * same foodId count as present.
 */
fun List<Food>.containsEntry(item: Food) = this.find { it.foodId == item.foodId } != null

/**
 * Applies the same padding rule as parseHexColor; strings of six or more characters reach
 * Color.valueOf unchanged.
 */
fun parseColor(value: String): Color {
    // For example, "abc" becomes "ffabc".
    val colorString = if (value.length < 6) {
        "ff$value"
    } else {
        value
    }
    return Color.valueOf(colorString)
}

fun steerTowards(dx: Float, dy: Float, context: GameContext, delta: Float) {
    // Without a snake nothing is steered.
    val moveVector = context.game.player?.snake?.moveVector ?: return
    // atan2 gives angles in -π..π, so angle and target share that range and their difference lies
    // within -2π..2π, which the four branches below split up.
    val angle = MathUtils.atan2(moveVector.y, moveVector.x)
    val target = MathUtils.atan2(dy, dx)
    // Each branch moves toward target by at most maxRotation and clamps so it never overshoots;
    // angle 0, target 1 and maxRotation 0.32 give 0.32.
    val newAngle: Float
    // Turning is capped at 20 * delta radians per call, so delta 0.016 allows 0.32.
    val maxRotation = 20 * delta
    // A gap over π means turning the other way is shorter, so target is shifted by 2π.
    if (target > angle && target - angle <= MathUtils.PI) {
        // -----a=====t-----
        newAngle = min(target, angle + maxRotation)
    } else if (target < angle && angle - target > MathUtils.PI) {
        // {
        // |a--------t  -----
        // |
        newAngle = min(target + MathUtils.PI2, angle + maxRotation)
    } else if (target <= angle && angle - target <= MathUtils.PI) {
        // --t  ---a----
        newAngle = max(target, angle - maxRotation)
    } else {
        // -----t---a--- }
        // ---------------|
        newAngle = max(target - MathUtils.PI2, angle - maxRotation)
    }
    // After a 2π shift newAngle can leave -π..π; cos and sin are periodic, so the point is
    // unchanged.
    val radius = 100f
    val x = MathUtils.cos(newAngle) * radius
    val y = MathUtils.sin(newAngle) * radius
    // The steering point lies 100 units from (400, 240).
    context.game.player?.steer(x + 400f, y + 240f)
}
