/*
 * Draws a row of page pips and highlights the current page, which it reads as a GridSlot from the
 * scene environment's "page" attribute. Layout keeps the width at 800 and sets the height to one
 * pip spacing.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.ui.Widget
import io.solsavex.app.common.SceneContext

class PageIndicator (
    context: SceneContext, private val pageCount: Int) : Widget() {

  private val screen = context

  private val pipSize = 16f

  /**
   * 16 * 1.7 = 27.2, so each pip has 11.2 units of gap inside its slot.
   */
  private val pipSpacing = pipSize * 1.7f

  private val grayPage = screen.resources.getDrawable("page_gray.png")

  private val bluePage = screen.resources.getDrawable("page_blue.png")

  init {
    setBounds(0f, 0f, 800f, 100f)
  }

  override fun layout() {
    setWidth(800f)
    setHeight(pipSpacing)
  }

  // one pip per page, centred horizontally; the current page is drawn blue
  override fun draw(batch: Batch, parentAlpha: Float) {
    super.draw(batch, parentAlpha)
    val slot = screen.env.attributes["page"]
        // If the attribute is missing or is not a GridSlot, nothing is drawn.
        as? GridSlot ?: return
    for (i in 0..pageCount - 1) {
      val pip = when (i) {
        slot.index -> bluePage
        else       -> {
          grayPage
        }
      }
      // Example: 3 pages take 3 * 27.2 = 81.6 units, centred within width; each slot is 27.2 wide.
      val x = (width - pageCount * pipSpacing) / 2 +
          pipSpacing * i
      // This sets the batch colour to white before each pip is drawn.
      batch.setColor(Color.WHITE)
      // Adding (27.2 - 16) / 2 = 5.6 centres the pip in its slot, and y = 0 places it on the
      // widget's bottom edge.
      pip.draw(batch, x + (pipSpacing - pipSize) / 2, 0f, pipSize, pipSize)
    }
  }
}
