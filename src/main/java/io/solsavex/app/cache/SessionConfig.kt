package io.solsavex.app.cache

import io.solsavex.app.ball.Quadrant

class SessionConfig {

    private var interval: Int = 0
    private var offset: Int = 0
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Starts at 60000 unless replaced; nothing in this class changes it.
     */
    private var timeout: Int = 60000

    private var items: ArrayList<Quadrant> = ArrayList()

    fun setInterval(interval: Int) {
        this.interval = interval
    }

    fun setOffset(offset: Int) {
        this.offset = offset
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

    /**
     * Keeps the caller's list instance, so later changes to it show up here, and getItems returns
     * that same list.
     */
    fun setItems(items: ArrayList<Quadrant>) {
        this.items = items
    }

    fun getItems(): ArrayList<Quadrant> {
        return items
    }
}
