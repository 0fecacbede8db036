/*
 * Holds a float vector whose x and y can be changed together through setXY while z stays fixed,
 * and a factory that builds one from up to three ints and ignores any extras.
 */
package io.solsavex.app.geometry

class Vector3(var x: Float = 0f, var y: Float = 0f, val z: Float = 0f) {
    fun setXY(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    override fun toString(): String {
        // Only x and y are printed, so of(1, 2, 3) prints (1.0, 2.0).
        return "($x, $y)"
    }

    companion object Factory {
        // Missing values default to 0
        fun of(vararg values: Int): Vector3 {
            return Vector3(
                x = if (values.indices.contains(0)) values[0].toFloat() else 0f,
                y = if (values.indices.contains(1)) values[1].toFloat() else 0f,
                z = if (values.indices.contains(2)) values[2].toFloat() else 0f
            )
        }
    }
}
