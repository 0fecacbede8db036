package io.solsavex.app.cache

import io.solsavex.app.ball.Food

class ItemStore {
    val items = java.util.ArrayList<Food>()

    /**
     * This only delegates to Food.findById; items is neither read nor filled here.
     */
    fun getItem(context: GameContext, id: Int): Food? {
        return Food.findById(context, id)
    }
}
