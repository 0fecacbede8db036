/*
 * Draws a texture clipped to an ellipse that fills the widget, as 12 stacked textured quads. A
 * shared unit-square template is scaled and offset by the widget's bounds on first draw, then
 * cached, and every draw submits that cached mesh.
 */
package io.solsavex.app.common

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.ui.Widget
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import kotlin.math.sqrt

class EasedImage (private val image: TextureRegionDrawable): Widget() {

  /**
   * Built once, on first draw, so later changes to width, height, x or y do not reshape it.
   */
  private val mesh: FloatArray by lazy {
    val vert = vertices.clone()
    // Each vertex is 5 floats: scale x and y by size, then shift by position, so width 200 and x
    // 10 turn template x 0.5 into 110.
    for (i in 0 until vert.size / 5) {
      vert[i * 5] *= width
      vert[i * 5 + 1] *= height

      vert[i * 5 + 0] += x
      vert[i * 5 + 1] += y
    }
    vert
  }

  override fun draw(batch: Batch, parentAlpha: Float) {
    // Widget.draw validates layout before the lazy mesh first reads width and height.
    super.draw(batch, parentAlpha)
    batch.draw(image.region.texture, mesh, 0, mesh.size)
  }

  /**
   * Band i runs between sine-eased heights i/12 and (i+1)/12. Corner x is 0.5 plus or minus half
   * the circle arc there, so height 0 collapses to x 0.5 and height 0.5 spans 0 to 1. u copies x,
   * and v is 1 minus y.
   */
  companion object {

    // Each vertex: x, y, packed color, u, v
    private val vertices =
      (0..11).map { it * (1f / 12) to (it + 1) * (1f / 12) }
        .map { easeInOutSine(it.first) to easeInOutSine(it.second) }
        .map { pair ->
          listOf(
            Vector2(easeInCircle(pair.first), pair.first),
            Vector2(easeOutCircle(pair.first), pair.first),
            Vector2(easeOutCircle(pair.second), pair.second),
            Vector2(easeInCircle(pair.second), pair.second)
          )
        }
        .flatMap {
          it.flatMap { point ->
            listOf(point.x, point.y, Color.WHITE.toFloatBits(), point.x, 1 - point.y)
          }
        }.toFloatArray()

    private fun easeInOutSine(x: Float) = (MathUtils.sin(Math.PI.toFloat() * (x - 0.5f)) / 2) + 0.5f
    private fun easeInCircle(x: Float) = -circleArc(x) / 2 + 0.5f
    private fun easeOutCircle(x: Float) = circleArc(x) / 2 + 0.5f

    private fun circleArc(x: Float) = sqrt((1 - ((x * 2.0) - 1) * ((x * 2.0) - 1))).toFloat()

  }
}
