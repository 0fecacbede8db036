/*
 * Places its children in a row of itemWidth-wide slots starting at scrollOffset. Its preferred
 * size is itemWidth times count wide by height tall.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup

internal class PagedItemGroup(private val itemWidth: Float,
                              private val count: Int, private val height: Float): WidgetGroup() {
    private var scrollOffset = 0f
    override fun getPrefWidth() = itemWidth * count
    override fun getPrefHeight() = height
    /**
     * The offset is only stored here, so it takes effect at the next layout pass.
     */
    fun setScrollOffset(offset: Float) {
        scrollOffset = offset
    }
    override fun layout() {
        val width = itemWidth
        for (index in 0..children.size - 1) {
            val child = children.get(index)
            child.setBounds(scrollOffset + index * width, 0f, width, height)
        }
    }
}
