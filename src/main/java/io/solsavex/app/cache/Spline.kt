/*
 * Evaluates a smooth curve shaped by a list of control points. sample stretches t over a padded
 * index range, and for each axis interpolate sums nearby control-point coordinates, read through
 * the clamping ControlPointSampler, times the degree's kernel weight for their distance.
 * Unsupported degrees throw when constructing; dimension counts other than 2 or 3 throw when
 * sampling.
 */
package io.solsavex.app.cache

import com.badlogic.gdx.math.MathUtils
import io.solsavex.app.geometry.Vector3

class Spline(points: List<Vector3>, private val degree: Int, private val dimensions: Int,
             copyPoints: Boolean = false) {
    private val points: List<Vector3>
    private val kernel: Kernel
    private val support: Int

    init {
        // Both branches build a new list of the same Vector3 objects, so the caller's list can
        // change afterwards.
        this.points = if (copyPoints) {
            var pointsCopy = ArrayList<Vector3>()
            for (i in 0..points.size - 1) {
                pointsCopy.add(points[i])
            }
            pointsCopy
        } else {
            ArrayList(points)
        }

        // support is how many positions each side of floor(t) interpolate visits and must cover
        // the kernel's nonzero range: the degree-4 kernel reaches distance 2.5, hence 3.
        when (degree) {
            2 -> {
                kernel = QuadraticKernel
                support = 2
            }
            3 -> {
                kernel = CubicKernel
                support = 2
            }
            4 -> {
                kernel = QuinticKernel
                support = 3
            }
            5 -> {
                kernel = WideKernel
                support = 3
            }
            else -> throw UnsupportedOperationException()
        }
    }

    fun sample(t: Float): Vector3 {
        // The sampler repeats the first point below index degree+1 and the last from degree+1+size
        // on; t from 0 to 1 covers that whole range. Example: degree 3 with four points gives 12,
        // and t = 0.5 maps to 6, yielding (points[1] + 4·points[2] + points[3]) / 6.
        val knotSpan = 2 * (degree + 1) + points.size
        val adjustedT = t * knotSpan
        if (dimensions == 2) {
            return Vector3(interpolate(createSampler(0), adjustedT),
                    interpolate(createSampler(1), adjustedT))
        } else if (dimensions == 3) {
            return Vector3(interpolate(createSampler(0), adjustedT),
                    interpolate(createSampler(1), adjustedT),
                    interpolate(createSampler(2), adjustedT))
        } else {
            throw UnsupportedOperationException()
        }
    }

    private fun createSampler(axis: Int): Sampler {
        return ControlPointSampler(degree + 1, points, axis)
    }

    private fun interpolate(sampler: Spline.Sampler, t: Float): Float {
        var r = 0f
        val center = MathUtils.floor(t)

        // Indices outside the list are clamped by the sampler, so for t below 0 or above 1 every
        // visited index reads the same end point.
        for (i in center - support..center + support) {
            r += sampler.valueAt(i) * kernel.weight(t - i)
        }
        return r
    }

    private interface Kernel {

        /**
         * Weight of a control point at distance [t] from the sample position.
         */
        fun weight(t: Float): Float
    }

    private interface Sampler {

        /**
         * Coordinate of the control point at index [x], clamped to the first and last point.
         */
        fun valueAt(x: Int): Float
    }

    /**
     * offset is degree+1, so index offset reads points[0]; with an empty list every call throws
     * IndexOutOfBoundsException.
     */
    private class ControlPointSampler internal constructor(private val offset: Int, private val points: List<Vector3>, private val dimension: Int) : Spline.Sampler {

        override fun valueAt(x: Int): Float {
            var v: Vector3 = if (x < offset) {
                points[0]
            } else if (points.size + offset <= x) {
                points[points.size - 1]
            } else {
                points[x - offset]
            }
            return when (dimension) {
                0 -> v.x
                1 -> v.y
                else -> v.z
            }
        }

    }

    /**
     * Nonzero up to distance 1.5; at integer t the weights 0.125, 0.75, 0.125 sum to 1.
     */
    private object QuadraticKernel : Spline.Kernel {

        override fun weight(t: Float): Float {
            if (-0.5f <= t && t < 0.5f) {
                return 0.75f - t * t
            } else if (0.5f <= t && t <= 1.5f) {
                return 1.125f + t * (-1.5f + t / 2)
            } else if (-1.5f <= t && t < -0.5f) {
                return 1.125f + t * (1.5f + t / 2)
            } else {
                return 0f
            }
        }

    }

    /**
     * Nonzero up to distance 2; at integer t the weights are 1/6, 2/3, 1/6, and both outer
     * branches give 0 at ±2.
     */
    private object CubicKernel : Spline.Kernel {

        override fun weight(t: Float): Float {
            if (-1 <= t && t < 0) {
                return 2 / 3f + t * t * (-1f - t / 2f)
            } else if (1 <= t && t <= 2) {
                return 4 / 3f + t * (-2f + t * (1f - t / 6f))
            } else if (-2 <= t && t < -1) {
                return 4 / 3f + t * (2f + t * (1f + t / 6f))

            } else if (0 <= t && t < 1) {
                return 2 / 3f + t * t * (-1f + t / 2f)
            } else {
                return 0f
            }
        }

    }

    /**
     * Reaches distance 2.5; at integer t the weights are about 0.0026, 0.198, 0.599, 0.198,
     * 0.0026.
     */
    private object QuinticKernel : Spline.Kernel {

        override fun weight(t: Float): Float {
            if (-1.5 <= t && t < -0.5) {
                return 0.5729167f + t * (-0.20833333f + t * (-1.25f + t * (-0.8333333f - t / 6f)))
            } else if (0.5 <= t && t < 1.5) {
                return 0.5729167f + t * (0.20833333f + t * (-1.25f + t * (0.8333333f - t / 6f)))
            } else if (1.5 <= t && t <= 2.5) {
                return 1.6276041f + t * (-2.6041667f + t * (1.5625f + t * (-0.41666666f + t / 24f)))
            } else if (-2.5 <= t && t <= -1.5) {
                return 1.6276041f + t * (2.6041667f + t * (1.5625f + t * (0.41666666f + t / 24f)))
            } else if (-1.5 <= t && t < 1.5) {
                return 0.5989583f + t * t * (-0.625f + t * t / 4f)
            } else {
                return 0f
            }
        }
    }

    /**
     * Reaches distance 3; at integer t the weights are 1/120, 26/120, 66/120, 26/120, 1/120.
     */
    private object WideKernel : Spline.Kernel {
        override fun weight(t: Float): Float {
            if (-2 <= t && t < -1) {
                return 0.425f + t * (-0.625f + t * (-1.75f + t * (-1.25f + t * (-0.375f - t / 24f))))
            } else if (0 <= t && t < 1) {
                return 0.55f + t * t * (-0.5f + t * t * (.25f - t / 12f))
            } else if (2 <= t && t <= 3) {
                return 2.025f + t * (-3.375f + t * (2.25f + t * (-0.75f + t * (0.125f - t / 120f))))
            } else if (-3 <= t && t < -2) {
                return 2.025f + t * (3.375f + t * (2.25f + t * (0.75f + t * (0.125f + t / 120f))))
            } else if (1 <= t && t < 2) {
                return 0.425f + t * (0.625f + t * (-1.75f + t * (1.25f + t * (-0.375f + t / 24f))))
            } else if (-1 <= t && t < 0) {
                return 0.55f + t * t * (-0.5f + t * t * (.25f + t / 12f))
            } else {
                return 0f
            }
        }

    }
}
