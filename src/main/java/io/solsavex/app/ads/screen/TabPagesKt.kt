package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.b.e
import com.badlogic.gdx.f.a.b.h
import com.badlogic.gdx.f.a.b_2
import com.badlogic.gdx.f.a.c.f
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.addPaddedChild

/**
 * Builds the tab strip, then the paged item area. Tabs write "category" and reset "page" in level
 * objects, and the paged area reads both whenever it rebuilds.
 */
fun <TT, TI: Any> SceneContext.buildTabs(
        tabItems: List<TT>,
        transformTab: (index: Int, item: TT, activate: (TT) -> Unit) -> b_2,
        itemsSources: (TT) -> List<TI>,
        transformItem: (TI) -> b_2) {
    addTabs(tabItems, transformTab)
    addPagedItems(itemsSources, transformItem)
}

private fun <T> SceneContext.addTabs(list: List<T>, transformTab: (index: Int, item: T, activate: (T) -> Unit) -> b_2) {
    val tabGroup = e()
    list.mapIndexed { index, item ->
        transformTab.invoke(index, item) {
            // Activating a tab makes that item the current category and goes back to page 0, so
            // the new category never opens on a page it lacks.
            env.obtainLevelObjects()["category"] = it as Any
            env.obtainLevelObjects()["page"] = GridSlot(0)
        }
    }.forEach { tabGroup.b(it) }
    val style = h.a_2()
    style.a = resources.addPaddedChild("tab_unchecked.png") as f
    mainGroup.b(h(tabGroup, style).apply {
        // Tab strip sits at y 432 (480 minus 48), 800 wide and 48 high.
        a(0f, 480f - 48f, 800f, 48f)
    })
}

@Suppress("UNCHECKED_CAST")
private fun <TK, T> SceneContext.addPagedItems(itemsSource: (TK) -> List<T>, transformItem: (T) -> b_2) {
    // The paged area always starts on page 0.
    env.obtainLevelObjects()["page"] = GridSlot(0)
    // Type parameters are cast away here, so item types must match what transformItem accepts or
    // the failure surfaces later at use.
    stackGroup(TabsBuilder(itemsSource as (Any?) -> List<Any>, transformItem as (Any) -> b_2))
}
