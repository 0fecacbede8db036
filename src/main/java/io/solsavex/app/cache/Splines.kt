/*
 * Provides stateless 2D vector and path helpers on Vector3 that use only x and y, except add and
 * scale, which also carry z. Most return new vectors and leave their inputs untouched;
 * subtractInto writes into a vector the caller supplies. The path functions measure polylines,
 * sample a Spline at even parameter steps and resample a polyline into points spaced evenly by arc
 * length.
 */
package io.solsavex.app.cache

import com.badlogic.gdx.math.MathUtils
import io.solsavex.app.geometry.Vector3
import kotlin.math.acos
import kotlin.math.sqrt

internal class Splines {
    companion object {
        /**
         * Copies each point's x and y into new vectors, so edits to the result leave the input
         * points alone.
         */
        fun copyPoints(list: List<Vector3>): ArrayList<Vector3> {
            val result = AppendingList<Vector3>(list.size)
            for (index in 0 until list.size) {
                result.set(index, Vector3(list.get(index).x, list.get(index).y))
            }
            return result
        }

        /**
         * f = 0 gives src and f = 1 gives dst; between (0,0) and (8,4), f = 0.25 gives (2,1).
         */
        fun lerp(src: Vector3, dst: Vector3, f: Float): Vector3 {
            return Vector3(
                    dst.x * f + src.x * (1.0f - f),
                    dst.y * f + src.y * (1.0f - f)
            )
        }

        fun copy(v: Vector3): Vector3 {
            return Vector3(v.x, v.y)
        }

        fun add(v1: Vector3, v2: Vector3): Vector3 {
            return Vector3(v1.x + v2.x, v1.y + v2.y, v1.z + v2.z)
        }

        fun subtract(v1: Vector3, v2: Vector3): Vector3 {
            return Vector3(v1.x - v2.x, v1.y - v2.y)
        }

        fun subtractInto(out: Vector3, v1: Vector3, v2: Vector3) {
            out.x = v1.x - v2.x
            out.y = v1.y - v2.y
        }

        fun scale(v: Vector3, f: Float): Vector3 {
            return Vector3(v.x * f, v.y * f, v.z * f)
        }

        fun normalize(v: Vector3): Vector3 {
            val length = sqrt(v.x * v.x + v.y * v.y)
            // A zero-length vector is returned as the same instance, not a copy.
            return if (length > 0) Vector3(v.x / length, v.y / length) else v
        }

        fun length(v: Vector3): Float {
            return Math.sqrt((v.x * v.x + v.y * v.y).toDouble()).toFloat()
        }


        fun normalizeTo(v: Vector3, len: Int): Vector3 {
            return setLength(v, len.toFloat())
        }

        fun setLength(v: Vector3, newLength: Float): Vector3 {
            val length = sqrt(v.x * v.x + v.y * v.y)
            // As in normalize, a zero-length input comes back as the same instance, unscaled.
            return if (length > 0) Vector3(v.x / length * newLength, v.y / length * newLength) else v
        }

        fun distance(v1: Vector3, v2: Vector3): Float {
            return sqrt(
                    (v1.x - v2.x) * (v1.x - v2.x) +
                            (v1.y - v2.y) * (v1.y - v2.y)
            )
        }

        fun signedAngle(v1: Vector3, v2: Vector3): Float {
            // atan2 of the cross and dot products gives the turn from v1 to v2 in radians; (1,0)
            // to (0,1) gives π/2, and the reverse gives -π/2.
            return MathUtils.atan2(v1.x * v2.y - v1.y * v2.x, dot(v1, v2))
        }

        fun rotate(v: Vector3, angle: Float): Vector3 {
            // Rotates counterclockwise by angle radians: (1,0) rotated by π/2 gives (0,1).
            return Vector3(v.x * MathUtils.cos(angle) - v.y * MathUtils.sin(angle),
                    v.x * MathUtils.sin(angle) + v.y * MathUtils.cos(angle))
        }

        // dot product of 2d vectors
        fun dot(v1: Vector3, v2: Vector3): Float {
            return v1.x * v2.x + v1.y * v2.y
        }

        fun angle(v1: Vector3, v2: Vector3): Float {
            // Returns an unsigned angle in [0, π]; a zero-length input makes the divisor zero and
            // the result NaN.
            return acos(dot(v1, v2) / (length(v1) * length(v2)))
        }

        fun pathLength(list: List<Vector3>): Float {
            var total = 0.0
            // Lists with fewer than two points give 0.
            for (i in 0 until (list.size - 1)) {
                val a = list.get(i)
                val b = list.get(i + 1)
                total += Math.sqrt(((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y)).toDouble())
            }
            return total.toFloat()
        }

        // Samples a spline through the given points at even parameter steps of 1 / numPoints
        fun sampleSpline(points: List<Vector3>, numPoints: Int, dimensions: Int = 2): List<Vector3> {
            val spline = Spline(points, 3, dimensions)
            val path = ArrayList<Vector3>()
            val dt = 1.0f / numPoints
            var t = 0.0f
            // With numPoints 4, t takes 0, 0.25, 0.5, 0.75 and 1, giving five samples.
            while (t <= 1) {
                path.add(spline.sample(t))
                t += dt
            }
            return path
        }

        // Splits the curve into numPoints points spaced evenly along its length
        fun resampleEvenly(spline: List<Vector3>, numPoints: Int): List<Vector3> {
            var totalLength = 0.0f
            for (k in 0..spline.size - 2) {
                val p1 = spline.get(k + 0)
                val p2 = spline.get(k + 1)
                totalLength += distance(p1, p2)
            }
            // Example: total length 10 and numPoints 5 give a spacing of 2, so points fall at
            // distances 0, 2, 4, 6 and 8; the curve's end is not added.
            val desLen = totalLength / numPoints
            var i = 0
            val result = ArrayList<Vector3>()
            var lenTillSegment = 0.0f
            result.add(spline.get(0))
            val temp = Vector3()
            // i and lenTillSegment carry over between targets, so each segment is walked at most
            // once across the whole loop.
            for (k in 1..numPoints - 1) {
                var point: Vector3? = null
                while (point == null) {
                    // Past the last segment the target cannot be reached, so point stays null and
                    // this k adds nothing.
                    if ((i + 1) > spline.size - 1)
                        break;
                    val p1 = spline.get(i + 0)
                    val p2 = spline.get(i + 1)
                    val distance = Splines.distance(p1, p2)
                    // d is how far the k-th target lies into the segment from p1 to p2.
                    val d = k * desLen - lenTillSegment
                    subtractInto(temp, p2, p1)
                    if (distance >= d) {
                        point = Splines.add(p1, setLength(temp, d))
                    } else {
                        i++
                        lenTillSegment += distance
                        continue
                    }
                }
                if (point != null)
                    result.add(point)
            }
            return result
        }
    }
}
