package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.b_2
import io.solsavex.app.common.EmptyHolder
import io.solsavex.app.common.SceneContext

internal class TabsBuilder(val itemsSource: (Any?) -> List<Any>,
                           val transformItem: (Any) -> b_2) : (SceneContext) -> Unit {
    override fun invoke(ctx: SceneContext) {
        // Each EmptyHolder event reruns this layout through TabSelectHandler, picking up the
        // current "category" and "page".
        ctx.env.obtainEventHub().subscribe(EmptyHolder::class, TabSelectHandler(this, ctx))
        ctx.mainGroup.z()
        val itemsList = itemsSource(ctx.env.obtainLevelObjects()["category"])
        // Page count rounds up at six items per page, for example 13 items give 2 + 1 = 3 pages,
        // and an empty list gives 0.
        var pageCount = itemsList.size / 6
        if (itemsList.size > pageCount * 6) pageCount++
        val carousel = PagedItemGroup(800f, pageCount, 330f)
        // With no GridSlot stored under "page", the scroller opens on page 0.
        val scroller = PagedScroller(carousel,
                (ctx.env.obtainLevelObjects()["page"] as? GridSlot ?: GridSlot(0)).index,
                800f,
                OuterPageChangeListener(ctx, carousel, 800f, itemsList, pageCount, this))
        ctx.mainGroup.b(PageIndicator(ctx, pageCount))
        scroller.o(0f)
        scroller.a(0f, 0f, 800f, 330f)
        ctx.mainGroup.b(scroller)
        ctx.mainGroup.a(0.0f, 88.0f, 800f, 330f)
    }
}
