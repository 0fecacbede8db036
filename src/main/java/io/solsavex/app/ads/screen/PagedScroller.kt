package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.b.h
import com.badlogic.gdx.f.a.b.p

class PagedScroller(holder: p,
                    startPage: Int,
                    private val pageWidth: Float,
                    private val pageChangedListener: (Int) -> Unit)
    : h(holder) {

    private var releaseTime = 0L
    private var wasDragging = false
    /**
     * Truncated, so a holder 1000 wide with pageWidth 300 gives 3 pages, and the leftover 100
     * never becomes a page.
     */
    private val pageCount = (holder.I() / pageWidth).toInt()
    private var currentPage = 0
    private var snapping = false

    init {
        // The listener fires once during construction, with startPage.
        setCurrentPage(startPage)
        g(pageWidth * startPage)
        i(pageWidth * startPage)
    }

    override fun a(f: Float) {
        super.a(f)
        updateSnapTimer()
        if (snapping && P() == Q()) {
            finishSnap()
            snapping = false
        }
    }

    private fun updateSnapTimer() {
        // A release is a frame that is not dragging right after one that was; its time starts the
        // 150 ms delay.
        if (wasDragging && !com.badlogic.gdx.g.d.c()) {
            releaseTime = System.currentTimeMillis()
        }
        wasDragging = com.badlogic.gdx.g.d.c()
        // 150 ms after the touch is released, scroll to the neighbouring page in the drag direction
        if (releaseTime != 0L && System.currentTimeMillis() - releaseTime >= 150) {
            when {
                // Any offset past the current page start counts as forward; on the last page the
                // forward case issues no scroll.
                P() > currentPage * pageWidth -> {
                    if (currentPage + 1 < pageCount) {
                        g((currentPage + 1) * pageWidth)
                    }
                }
                currentPage > 0 -> {
                    g((currentPage - 1) * pageWidth)
                }
                else -> {
                    g(currentPage * pageWidth)
                }
            }

            releaseTime = 0L
            snapping = true
        }
    }

    private fun finishSnap() {
        if (snapping && P() == Q()) {
            snapping = false
            // Rounds to the nearest page: offset 420 with pageWidth 300 gives page 1. The listener
            // fires only when the page changes.
            val page = Math.round(P() / pageWidth)
            if (page != currentPage) {
                setCurrentPage(page)
            }
        }
    }

    private fun setCurrentPage(page: Int) {
        this.currentPage = page
        pageChangedListener(page)
    }
}
