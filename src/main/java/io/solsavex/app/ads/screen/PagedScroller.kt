/*
 * A ScrollPane that snaps horizontal scrolling to whole pages of pageWidth. Each act() call polls
 * the touch state, and 150 ms after a release it targets the neighbouring page in the drag
 * direction and sets snapping. Once the visual scroll reaches that target, it rounds scrollX to a
 * page index and reports the index through pageChangedListener if it changed. The start page is
 * applied to both scrollX and visualScrollX, so the pane opens on that page without animating.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup

class PagedScroller(holder: WidgetGroup,
                    startPage: Int,
                    private val pageWidth: Float,
                    private val pageChangedListener: (Int) -> Unit)
    : ScrollPane(holder) {

    private var releaseTime = 0L
    private var wasDragging = false
    /**
     * Counts whole pages in the holder's preferred width, truncating any fraction: 2000 / 800
     * gives 2.
     */
    private val pageCount = (holder.prefWidth / pageWidth).toInt()
    private var currentPage = 0
    private var snapping = false

    init {
        // The listener is called here for the start page too.
        setCurrentPage(startPage)
        scrollX(pageWidth * startPage)
        visualScrollX(pageWidth * startPage)
    }

    override fun act(delta: Float) {
        super.act(delta)
        updateSnapTimer()
        if (snapping && scrollX == visualScrollX) {
            finishSnap()
            snapping = false
        }
    }

    private fun updateSnapTimer() {
        // releaseTime is set only on the frame where the touch goes from held to released.
        if (wasDragging && !Gdx.input.isTouched) {
            releaseTime = System.currentTimeMillis()
        }
        wasDragging = Gdx.input.isTouched
        // 150 ms after the touch is released, scroll to the neighbouring page in the drag direction
        if (releaseTime != 0L && System.currentTimeMillis() - releaseTime >= 150) {
            when {
                // However far the drag goes, only one page is moved: with pageWidth 800, page 1
                // and scrollX 900, the target is 1600 if a third page exists. Otherwise no new
                // target is set, but snapping is still turned on.
                scrollX > currentPage * pageWidth -> {
                    if (currentPage + 1 < pageCount) {
                        scrollX((currentPage + 1) * pageWidth)
                    }
                }
                scrollX < currentPage * pageWidth -> {
                    scrollX((currentPage - 1) * pageWidth)
                }
                else -> {
                    scrollX(currentPage * pageWidth)
                }
            }

            // Cleared so the snap fires once per release.
            releaseTime = 0L
            snapping = true
        }
    }

    private fun finishSnap() {
        if (snapping && scrollX == visualScrollX) {
            snapping = false
            // Example: a settled scrollX of 1600 with pageWidth 800 rounds to page 2.
            val page = Math.round(scrollX / pageWidth)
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
