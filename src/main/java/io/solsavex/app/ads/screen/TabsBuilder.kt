/*
 * Builds a paged view of six-item pages for the current "category" inside the scene's parent. It
 * also subscribes a TabSelectHandler for EmptyHolder events, so later events rebuild the view with
 * the same item source and transform.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.scenes.scene2d.Actor
import io.solsavex.app.common.EmptyHolder
import io.solsavex.app.common.SceneContext

internal class TabsBuilder(val itemsSource: (Any?) -> List<Any>,
                           val transformItem: (Any) -> Actor) : (SceneContext) -> Unit {
    override fun invoke(ctx: SceneContext) {
        ctx.env.eventHub.subscribe(EmptyHolder::class, TabSelectHandler(this, ctx))
        ctx.parent.clearChildren()
        val itemsList = itemsSource(ctx.env.attributes["category"])
        var pageCount = itemsList.size / 6
        if (itemsList.size > pageCount * 6) pageCount++
        val carousel = PagedItemGroup(800f, pageCount, 330f)
        val scroller = PagedScroller(carousel,
                (ctx.env.attributes["page"] as? GridSlot ?: GridSlot(0)).index,
                800f,
                OuterPageChangeListener(ctx, carousel, 800f, itemsList, pageCount, this))
        // The indicator is added before the scroller, so scene2d draws the scroller over it where
        // they overlap.
        ctx.parent.addActor(PageIndicator(ctx, pageCount))
        scroller.setFlingTime(0f)
        scroller.setBounds(0f, 0f, 800f, 330f)
        ctx.parent.addActor(scroller)
        ctx.parent.setBounds(0.0f, 88.0f, 800f, 330f)
    }
}
