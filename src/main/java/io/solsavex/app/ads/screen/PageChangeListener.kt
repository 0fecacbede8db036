/*
 * Does the same page-change rebuild as OuterPageChangeListener, but on a PagedCarousel, reaching
 * transformItem through the handler's builder. It writes the current page under "page" and lays
 * out up to three grids.
 */
package io.solsavex.app.ads.screen

import io.solsavex.app.common.SceneContext

internal class PageChangeListener(private val ctx: SceneContext,
                                  private val carousel: PagedCarousel,
                                  private val pageWidth: Float,
                                  private val list: List<Any>,
                                  private val pageCount: Int,
                                  private val handler: TabSelectHandler) : (Int) -> Unit {
    override fun invoke(currentPage: Int) {
        ctx.env.attributes["page"] = GridSlot(currentPage)
        carousel.clearChildren()
        carousel.setScrollOffset(pageWidth * currentPage)
        if (currentPage - 1 >= 0) {
            carousel.addActorAt(currentPage - 1, PagedGrid(list, currentPage - 1, handler.builder.transformItem))
            carousel.setScrollOffset(pageWidth * (currentPage - 1))
        }
        carousel.addActorAt(currentPage, PagedGrid(list, currentPage, handler.builder.transformItem))
        // The next page is built only while it is below pageCount, so on the last page only the
        // previous and current grids exist.
        if (currentPage + 1 < pageCount) {
            carousel.addActorAt(currentPage + 1, PagedGrid(list, currentPage + 1, handler.builder.transformItem))
        }
    }
}
