/*
 * Holds session layout values: column and row counts, width, height and a timeout that defaults to
 * 60000. It also holds a Quadrant list. setItems stores the caller's list itself, so changes made
 * through either reference are shared.
 */
package io.solsavex.app.cache

import io.solsavex.app.ball.Quadrant

class SessionConfig {

    private var cols: Int = 0
    private var rows: Int = 0
    private var width: Int = 0
    private var height: Int = 0
    private var timeout: Int = 60000

    private var items: ArrayList<Quadrant> = ArrayList()

    fun setCols(cols: Int) {
        this.cols = cols
    }

    fun setRows(rows: Int) {
        this.rows = rows
    }

    fun getWidth(): Int {
        return width
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    fun setHeight(height: Int) {
        this.height = height
    }

    fun setItems(items: ArrayList<Quadrant>) {
        this.items = items
    }

    fun getItems(): ArrayList<Quadrant> {
        return items
    }
}
