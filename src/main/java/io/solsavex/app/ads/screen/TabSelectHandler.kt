/*
 * Ignores the event payload and rebuilds the whole paged view in the scene's parent, so each event
 * throws away the earlier scroller and indicator.
 */
package io.solsavex.app.ads.screen

import io.solsavex.app.common.SceneContext

/**
 * Reruns the TabsBuilder layout with PagedItemGroup and OuterPageChangeListener, reading "category" and
 * "page" fresh on each event.
 */
internal class TabSelectHandler(val builder: TabsBuilder,
                                private val ctx: SceneContext): (Any?) -> Unit {
    override fun invoke(event: Any?) {
        ctx.parent.clearChildren()
        val itemsList = builder.itemsSource(ctx.env.attributes["category"])
        // Ceiling division into pages of six: 13 items give 2, then 3; 12 items give exactly 2; an
        // empty list gives 0 pages.
        var pageCount = itemsList.size / 6
        if (itemsList.size > pageCount * 6) pageCount++
        val carousel = PagedItemGroup(800f, pageCount, 330f)
        // Falls back to page 0 when no GridSlot is stored under "page".
        val scroller = PagedScroller(
                carousel,
                (ctx.env.attributes["page"] as? GridSlot ?: GridSlot(0)).index,
                800f,
                OuterPageChangeListener(ctx, carousel, 800f, itemsList, pageCount, builder))
        ctx.parent.addActor(PageIndicator(ctx, pageCount))
        scroller.setFlingTime(0f)
        scroller.setBounds(0f, 0f, 800f, 330f)
        ctx.parent.addActor(scroller)
        ctx.parent.setBounds(0.0f, 88.0f, 800f, 330f)
    }
}
