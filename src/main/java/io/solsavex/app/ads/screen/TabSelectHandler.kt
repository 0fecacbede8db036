package io.solsavex.app.ads.screen

import io.solsavex.app.common.SceneContext

/**
 * Reruns the TabsBuilder layout with PagedCarousel and PageChangeListener, reading "category" and
 * "page" fresh on each event.
 */
internal class TabSelectHandler(val outer: TabsBuilder,
                                private val ctx: SceneContext): (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // Old children are cleared first, or each event would stack another scroller on top.
        ctx.mainGroup.z()
        val itemsList = outer.itemsSource(ctx.env.obtainLevelObjects()["category"])
        // Rounds up at six items per page, for example 7 items give 2 pages.
        var pageCount = itemsList.size / 6
        if (itemsList.size > pageCount * 6) pageCount++
        val carousel = PagedCarousel(800f, pageCount, 330f)
        val scroller = PagedScroller(
                carousel,
                (ctx.env.obtainLevelObjects()["page"] as? GridSlot ?: GridSlot(0)).index,
                800f,
                PageChangeListener(ctx, carousel, 800f, itemsList, pageCount, this))
        ctx.mainGroup.b(PageIndicator(ctx, pageCount))
        scroller.o(0f)
        scroller.a(0f, 0f, 800f, 330f)
        ctx.mainGroup.b(scroller)
        ctx.mainGroup.a(0.0f, 88.0f, 800f, 330f)
    }
}
