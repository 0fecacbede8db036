/*
 * Rebuilds a PagedItemGroup around the page just reached. It stores that page under "page", then
 * adds grids only for the neighbouring pages that exist, so at most three are built at once.
 */
package io.solsavex.app.ads.screen

import io.solsavex.app.common.SceneContext

internal class OuterPageChangeListener(private val ctx: SceneContext,
                                       private val group: PagedItemGroup,
                                       private val pageWidth: Float,
                                       private val list: List<Any>,
                                       private val pageCount: Int,
                                       private val builder: TabsBuilder) : (Int) -> Unit {
    override fun invoke(currentPage: Int) {
        ctx.env.attributes["page"] = GridSlot(currentPage)
        group.clearChildren()
        group.setScrollOffset(pageWidth * currentPage)
        // The offset moves back to the previous page because that grid becomes child 0, since
        // after clearChildren addActorAt with a larger index appends. For example, page 2 at width
        // 800 places the grids at x 800, 1600 and 2400.
        if (currentPage - 1 >= 0) {
            group.addActorAt(currentPage - 1, PagedGrid(list, currentPage - 1, builder.transformItem))
            group.setScrollOffset(pageWidth * (currentPage - 1))
        }
        group.addActorAt(currentPage, PagedGrid(list, currentPage, builder.transformItem))
        if (currentPage + 1 < pageCount) {
            group.addActorAt(currentPage + 1, PagedGrid(list, currentPage + 1, builder.transformItem))
        }
    }
}
