package io.solsavex.app.cache

import com.badlogic.gdx.math.MathUtils
import kotlin.math.abs

// Interpolates between two angles in radians, using either the raw or the
// [0, 2*PI)-wrapped difference, whichever is shorter.
inline fun lerpAngle(src: Float, dest: Float, alpha: Float): Float {
    val dx = dest - src
    // Wrapping negatives into [0, 2π) lets the second difference take the short way across the
    // -π/π seam.
    val destWrapped = if (dest < 0) dest + MathUtils.PI2 else dest
    val srcWrapped = if (src < 0) src + MathUtils.PI2 else src
    val other = destWrapped - srcWrapped

    var result: Float
    if (abs(dx) < abs(other)) {
        result = dest * alpha + (1.0f - alpha) * src
    } else {
        result = srcWrapped * (1.0f - alpha) + destWrapped * alpha
    }
    result %= MathUtils.PI2
    // Example: src 3.0 and dest -3.0 give dx -6 but a wrapped difference of about 0.28, so it
    // crosses π; the result folds back into (-π, π].
    return if (result > Math.PI) result - MathUtils.PI2 else result
}
