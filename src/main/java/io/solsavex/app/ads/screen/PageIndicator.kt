package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.b.o
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.a_2
import io.solsavex.app.common.SceneContext

class PageIndicator (
    this_: SceneContext, private val pageCount: Int) : o() {

  private val screen = this_

  private val pipSize = 16f

  private val pipSpacing = pipSize * 1.7f

  private val grayPage = screen.resources.drawable("page_gray.png")

  private val bluePage = screen.resources.drawable("page_blue.png")

  init {
    a(0f, 0f, 800f, 100f)
  }

  override fun x() {
    d(800f)
    e(pipSpacing)
  }

  // one pip per page, centred horizontally; the current page is drawn blue
  override fun a(batch: a_2, parentAlpha: Float) {
    super.a(batch, parentAlpha)
    val slot = screen.env.attributes["page"]
        // Without a GridSlot under "page", only the base drawing happens and no pips appear.
        as? GridSlot ?: return
    for (i in 0..pageCount - 1) {
      val pip = when (i) {
        slot.index -> bluePage
        else       -> {
          grayPage
        }
      }
      // Example: 3 pages take 3 * 27.2 = 81.6 units, centred within k(); each slot is 27.2 wide.
      val x = (k() - pageCount * pipSpacing) / 2 +
          pipSpacing * i
      batch.a(Color.WHITE)
      // The 16-unit pip is inset by (27.2 - 16) / 2 = 5.6 so it sits centred in its slot.
      pip.a(batch, x + (pipSpacing - pipSize) / 2, 0f, pipSize, pipSize)
    }
  }
}
