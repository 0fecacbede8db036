package io.solsavex.app.common

import com.badlogic.gdx.f.a.b.o
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.a_2
import com.badlogic.gdx.math.e
import kotlin.math.sqrt

class EasedImage (private val image: com.badlogic.gdx.f.a.c.l): o() {

  /**
   * Built once, on first draw, so later changes to k(), l(), i() or j() do not reshape it.
   */
  private val mesh: FloatArray by lazy {
    val vert = vertices.clone()
    // Stride is 5 floats; only x and y change, color and uv stay as built.
    for (i in 0 until vert.size / 5) {
      vert[i * 5] *= k()
      vert[i * 5 + 1] *= l()

      vert[i * 5 + 0] += i()
      vert[i * 5 + 1] += j()
    }
    vert
  }

  override fun a(batch: a_2, parentAlpha: Float) {
    super.a(batch, parentAlpha)
    batch.a(image.h().k(), mesh, 0, mesh.size)
  }

  companion object {

    // Each vertex: x, y, packed color, u, v
    private val vertices =
      (0..11).map { it * (1f / 12) to (it + 1) * (1f / 12) }
        .map { easeInOutSine(it.first) to easeInOutSine(it.second) }
        .map { pair ->
          listOf(
            com.badlogic.gdx.math.k(easeInCircle(pair.first), pair.first),
            com.badlogic.gdx.math.k(easeOutCircle(pair.first), pair.first),
            com.badlogic.gdx.math.k(easeOutCircle(pair.second), pair.second),
            com.badlogic.gdx.math.k(easeInCircle(pair.second), pair.second)
          )
        }
        .flatMap {
          // 12 strips of 4 corners at 5 floats each give 240 floats; v is flipped as 1 - y.
          it.flatMap { point ->
            listOf(point.d, point.e, Color.c.b(), point.d, 1 - point.e)
          }
        }.toFloatArray()

    private fun easeInOutSine(x: Float) = (e.a(Math.PI.toFloat() * (x - 0.5f)) / 2) + 0.5f
    /**
     * Across 0..1, easeInCircle goes 0.5 down to 0 at the middle and back, easeOutCircle 0.5 up to
     * 1 and back.
     */
    private fun easeInCircle(x: Float) = -circleArc(x) / 2 + 0.5f
    private fun easeOutCircle(x: Float) = circleArc(x) / 2 + 0.5f

    /**
     * Half circle over 0..1: x=0 and x=1 give 0, x=0.5 gives 1.
     */
    private fun circleArc(x: Float) = sqrt((1 - ((x * 2.0) - 1) * ((x * 2.0) - 1))).toFloat()

  }
}
