/*
 * Generic tabbed, paged item browser. buildTabs adds a horizontally scrolling strip of tab actors,
 * then a stack group driven by TabsBuilder. The two parts share state only through env.attributes.
 * Before passing the type-erased item sources and item transform to TabsBuilder, addPagedItems
 * sets the page back to GridSlot(0).
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.getDrawableWithMinSize

/**
 * Builds the tab strip, then the paged item area. Tabs write "category" and reset "page" in level
 * objects, and the paged area reads both whenever it rebuilds.
 */
fun <TT, TI: Any> SceneContext.buildTabs(
        tabItems: List<TT>,
        transformTab: (index: Int, item: TT, activate: (TT) -> Unit) -> Actor,
        itemsSources: (TT) -> List<TI>,
        transformItem: (TI) -> Actor) {
    addTabs(tabItems, transformTab)
    addPagedItems(itemsSources, transformItem)
}

private fun <T> SceneContext.addTabs(list: List<T>, transformTab: (index: Int, item: T, activate: (T) -> Unit) -> Actor) {
    val tabGroup = HorizontalGroup()
    // transformTab receives the index, the item and an activate callback. The actor it returns
    // decides when that callback runs, which is what switches the selection.
    list.mapIndexed { index, item ->
        transformTab.invoke(index, item) {
            // Activating a tab makes that item the current category and goes back to page 0, so
            // the new category never opens on a page it lacks.
            env.attributes["category"] = it as Any
            env.attributes["page"] = GridSlot(0)
        }
    }.forEach { tabGroup.addActor(it) }
    val style = ScrollPane.ScrollPaneStyle()
    // The unchecked-tab drawable becomes the strip's background, so it shows behind all the tabs
    // and fills any width they leave empty.
    style.background = resources.getDrawableWithMinSize("tab_unchecked.png")
    parent.addActor(ScrollPane(tabGroup, style).apply {
        // Tab strip sits at y 432 (480 minus 48), 800 wide and 48 high.
        setBounds(0f, 480f - 48f, 800f, 48f)
    })
}

@Suppress("UNCHECKED_CAST")
private fun <TK, T> SceneContext.addPagedItems(itemsSource: (TK) -> List<T>, transformItem: (T) -> Actor) {
    // The paged area always starts on page 0.
    env.attributes["page"] = GridSlot(0)
    // Type parameters are cast away here, so item types must match what transformItem accepts or
    // the failure surfaces later at use.
    stackGroup(TabsBuilder(itemsSource as (Any?) -> List<Any>, transformItem as (Any) -> Actor))
}
