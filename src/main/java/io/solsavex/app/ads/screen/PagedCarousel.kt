package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.b.p
import com.badlogic.gdx.f.a.b_2

internal class PagedCarousel(private val itemWidth: Float,
                             private val count: Int, private val height: Float) : p() {
    private var scrollOffset = 0f
    /**
     * Full content width is one itemWidth per page, for example 3 pages of 800 give 2400.
     */
    override fun I() = itemWidth * count
    override fun J() = height
    fun setScrollOffset(offset: Float) {
        scrollOffset = offset
    }
    override fun c_() {
        val width = itemWidth
        for (index in 0..A().b - 1) {
            val child = A().a(index) as b_2
            // Children are laid side by side from scrollOffset, one itemWidth apart.
            child.a(scrollOffset + index * width, 0f, width, l())
        }
    }
}
