/*
 * Builds one page of a fixed three-column, two-row grid from a list. The constructor turns that
 * page's items into child actors. Layout then places them in equal cells inside a band of fixed
 * height at the top of the group, with side padding and gaps between cells.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup

internal class PagedGrid<T : Any>(items: List<T>, page: Int, transform: T.() -> Actor): WidgetGroup() {

    private val gridHeight = 300f
    private val padding = 20f
    private val spacing = 10f
    private val columns = 3
    private val rows = 2

    private val pageSize = columns * rows

    init {
        // Page 1 skips the first 6 items and keeps up to the next 6; a page past the end adds no
        // children.
        items.drop(page * pageSize)
                .take(pageSize)
                .map { transform(it) }
                .forEach { addActor(it) }

    }


    // Lays the children out row by row, the first row at the top
    override fun layout() {

        var cell = 0
        for (row in 0..rows - 1) {
            for (column in 0..columns - 1) {

                // Stops placing once every child has a cell; on a short last page each later pass
                // breaks at once.
                if (cell++ >= children.size) {
                    break
                }

                val child = children.get(column + columns * row)

                val top = height - gridHeight
                // With width 400, each cell is (400 - 40 - 20) / 3 ≈ 113.3 wide and (300 - 10) / 2
                // = 145 tall.
                val cellWidth = (this.width - 2 * padding - (columns - 1) * spacing) / columns
                val cellHeight = (gridHeight - (rows - 1) * spacing) / rows

                // Row 0 is raised by spacing plus one cell height, so it sits above row 1.
                child.setBounds(padding + column * (spacing + cellWidth),
                        top + (rows - 1 - row) * (spacing + cellHeight),
                        cellWidth,
                        cellHeight)

            }
        }

    }

}
