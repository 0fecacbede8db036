/*
 * Lays out children in one column in two passes: the first gives each child the group's full size,
 * validates it, sums the preferred heights of wrap cells and counts fill cells; the second places
 * each child below the previous one. getPrefHeight reads wrappedHeight from the latest pass, so it
 * is current only after layout has run.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.scenes.scene2d.utils.Layout
import com.badlogic.gdx.utils.IntMap

/**
 * Stacks children from top to bottom. Cells with wrap height take their preferred
 * height; cells with fill height share the remaining height equally.
 */
internal class WrapFillLayout : WidgetGroup() {

    private val defaultCell = SizeSpec(SizeMode.fill)
    private val cells = IntMap<SizeSpec>()
    private var wrappedHeight = 0f

    override fun layout() {
        wrappedHeight = 0f
        var fillCount = 0
        for (index in 0 until children.size) {
            val child = children[index]
            if (child !is Layout) throw IllegalArgumentException()
            // Each child is sized to the whole group and validated before its prefHeight is read,
            // so that height is measured at this width.
            child.width = width
            child.height = height
            child.invalidate()
            child.validate()
            if (cellAt(index).height == SizeMode.wrap) {
                wrappedHeight += child.prefHeight
            } else {
                fillCount++
            }
        }
        (0 until children.size).fold(0f) { offset, index ->
            val child = children[index]
            if (child !is Layout) throw IllegalArgumentException()
            val cellWidth = when (cellAt(index).width) {
                SizeMode.wrap -> child.prefWidth
                SizeMode.fill -> width
            }
            val cellHeight = when (cellAt(index).height) {
                SizeMode.wrap -> child.prefHeight
                // With height 600, wrap cells totalling 200 and two fill cells, each fill cell
                // gets 200.
                SizeMode.fill -> (height - wrappedHeight) / fillCount
            }
            // Y grows upward, so the sum of earlier heights is taken from the top: with height 600
            // and a first cell of 100, the second sits at 500 minus its own height.
            child.setPosition(0f, height - offset - cellHeight)
            child.setSize(cellWidth, cellHeight)
            offset + cellHeight
        }
    }

    private fun cellAt(i: Int) = cells[i, defaultCell]

    override fun getPrefWidth() = width

    override fun getPrefHeight() = if (hasFillCell()) height else wrappedHeight

    private fun hasFillCell() =
        (0 until children.size).any { cellAt(it).height == SizeMode.fill }
}
