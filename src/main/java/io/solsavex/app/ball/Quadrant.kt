/*
 * Keeps one cell of the play grid: the Food and KillEffect items inside it and an overlay node for
 * their sprites, created only when first needed. Adding an item or syncing creates and enables the
 * node. hideBody disables it and starts a timer. Once update has run while hidden for longer than
 * the shared lifetime, every held item is destroyed and the node is removed from the overlay.
 * syncFoods and syncLoots match the held items to server lists by id. The companion builds the
 * row-major grid into sessionConfig and tears it down.
 */
package io.solsavex.app.ball

import io.solsavex.app.cache.GameContext
import io.solsavex.app.cache.Util
import io.solsavex.app.cache.containsEntry
import io.solsavex.app.cache.containsId
import io.solsavex.app.geometry.Vector3
import io.solsavex.app.protocol.Loot
import io.solsavex.app.protocol.Placement
import io.solsavex.app.ui.UiFactory

/**
 * index is the cell's row-major number from spawnGrid and also seeds tick. position is the cell
 * corner (col * cellWidth, row * cellHeight).
 */
class Quadrant(private val gameContext: GameContext, private val index: Int, private val position: Vector3) {
    var body: UiFactory.Node? = null
        private set
    /**
     * Time summed from update deltas while hidden. hideBody resets it to 0; ensureBody does not.
     */
    private var elapsedMs = 0f
    /**
     * While true, update counts ticks. While false, it runs the removal timer instead.
     */
    private var active = true
    /**
     * Starting at index staggers the quadrants. With index 5, tick reaches 100 on the 95th active
     * update, so each quadrant skips onUpdate on a different frame.
     */
    private var tick = index
    private var foodItems = ArrayList<Food>()
    private var lootItems = ArrayList<KillEffect>()

    fun getPosition(): Vector3 {
        return this.position
    }

    /**
     * Also marks the quadrant active again, so adding an item to a hidden quadrant stops the
     * pending clear in update.
     */
    private fun ensureBody() {
        if (this.body == null) {
            val node = UiFactory.Node()
            this.body = node
            this.gameContext.game.scene.overlay!!.addChild(node)
        }
        this.body!!.enabled = true
        this.active = true
    }

    /**
     * Destroys every held item and then replaces both lists with new empty ones, so the result
     * does not depend on whether destroy also shrinks these lists.
     */
    private fun clearItems() {
        var index = this.foodItems.size - 1
        while (index >= 0) {
            val item = this.foodItems.get(index)
            item.owner = null
            item.destroy()
            index -= 1
        }
        index = this.lootItems.size - 1
        while (index >= 0) {
            val loot = this.lootItems.get(index)
            loot.setOwner(null)
            loot.destroy()
            index -= 1
        }
        this.foodItems = ArrayList()
        this.lootItems = ArrayList()
        this.active = false
        // The node is detached and dropped, and the next ensureBody builds a fresh one.
        if (this.body != null) {
            this.body!!.removeAll()
            this.gameContext.game.scene.overlay!!.removeChild(this.body!!)
            this.body!!.clearChildren()
            this.body = null
        }
    }

    /**
     * A quadrant without a body is left as it is. Otherwise each hide restarts the removal timer
     * at 0.
     */
    fun hideBody() {
        if (this.body != null) {
            this.active = false
            this.body!!.enabled = false
            this.elapsedMs = 0f
        }
    }

    // a hidden quadrant drops its items once it has been hidden longer than the lifetime
    fun update(frame: Long, delta: Float) {
        if (this.active) {
            tick += 1
            // Because tick starts at index, onUpdate is skipped once in every 100 active updates.
            if (tick % 100 != 0) {
                this.onUpdate()
            }
        } else {
            this.elapsedMs += delta
            // Items are dropped once the summed deltas exceed 60000. For example, 3750 updates of
            // 16 reach exactly 60000 and are not enough; 3751 give 60016 and clear.
            if (this.elapsedMs > getLifetime()) {
                this.clearItems()
            }
        }
    }

    private fun onUpdate() {

    }

    fun addFood(item: Food) {
        // A duplicate is rejected with a log line and does not re-enable the body.
        if (this.foodItems.containsEntry(item)) {
            Util.logInfo("fail add food, already exists: %s food, %s quad", item.foodId, index)
            return
        }
        this.foodItems.add(item)
        this.ensureBody()
    }

    /**
     * Linear scan that returns the first food with that id, or null.
     */
    private fun findFood(foodId: Int): Food? {
        var index = 0
        while (index <= this.foodItems.size - 1) {
            val item = this.foodItems.get(index)
            if (item.foodId == foodId) {
                return item
            }
            index += 1
        }
        return null
    }

    /**
     * The body is dereferenced without a check, so a live body is needed whenever the item has a
     * sprite. The item itself is not destroyed here.
     */
    fun removeFood(item: Food) {
        this.foodItems.remove(item)
        if (item.sprite != null) {
            this.body!!.removeChild(item.sprite!!)
        }
    }

    fun addLoot(item: KillEffect) {
        if (this.lootItems.containsId(item)) {
            Util.logInfo("fail add loot, already exists: %s loot, %s quad", item.id, index)
            return
        }
        this.lootItems.add(item)
        this.ensureBody()
    }

    private fun findLoot(id: Int): KillEffect? {
        var index = 0
        while (index <= this.lootItems.size - 1) {
            val item = this.lootItems.get(index)
            if (item.id == id) {
                return item
            }
            index += 1
        }
        return null
    }

    /**
     * Same contract as removeFood: a sprite implies a live body.
     */
    fun removeLoot(item: KillEffect) {
        this.lootItems.remove(item)
        if (item.sprite != null) {
            this.body!!.removeChild(item.sprite!!)
        }
    }

    /**
     * Two passes by id: first create what is missing, then destroy what the list no longer names.
     * An empty data list destroys every held food.
     */
    fun syncFoods(data: List<Placement>) {
        this.ensureBody()
        var index = 0
        var addCount = 0
        while (index <= data.size - 1) {
            // A missing id gets a new Food, whose last argument is a negated value from
            // Util.randomInt(0, 30). This method does not add it to foodItems.
            if (this.findFood(data.get(index).id) == null) {
                Food(this.gameContext, data.get(index), (-Util.randomInt(0, 30)).toLong())
                addCount += 1
            }
            index += 1
        }
        // Walking from the end keeps the remaining indices valid if destroy removes the item from
        // this list.
        index = this.foodItems.size - 1
        var removeCount = 0
        while (index >= 0) {
            val item = this.foodItems.get(index)
            var other: Placement? = null
            var otherIndex = 0
            while (otherIndex <= data.size - 1) {
                if (data.get(otherIndex).id == item.foodId) {
                    other = data.get(otherIndex)
                    break
                }
                otherIndex += 1
            }
            if (other == null) {
                item.destroy()
                removeCount += 1
            }
            index -= 1
        }
    }

    /**
     * Same two-pass matching as syncFoods, applied to loot ids, with a random range of 0 to 12.
     */
    fun syncLoots(data: List<Loot>) {
        this.ensureBody()
        var index = 0
        var addCount = 0
        while (index <= data.size - 1) {
            if (this.findLoot(data.get(index).id) == null) {
                KillEffect(this.gameContext, data.get(index), (-Util.randomInt(0, 12)).toLong())
                addCount += 1
            }
            index += 1
        }
        index = this.lootItems.size - 1
        var removeCount = 0
        while (index >= 0) {
            val item = this.lootItems.get(index)
            var other: Loot? = null
            var otherIndex = 0
            while (otherIndex <= data.size - 1) {
                if (data.get(otherIndex).id == item.id) {
                    other = data.get(otherIndex)
                    break
                }
                otherIndex += 1
            }
            if (other == null) {
                item.destroy()
                removeCount += 1
            }
            index -= 1
        }
    }


    companion object {
        /**
         * Shared by all quadrants: the hidden time after which update clears a quadrant.
         */
        private var lifetimeMs = 60000

        fun getLifetime(): Int {
            return lifetimeMs
        }

        /**
         * Clears each quadrant's items and node, then empties the shared list.
         */
        fun clearAll(context: GameContext) {
            run {
                var index = 0
                while (index <= context.sessionConfig.getItems().size - 1) {
                    context.sessionConfig.getItems().get(index).clearItems()
                    index += 1
                }
            }
            context.sessionConfig.getItems().clear()
        }

        /**
         * Stores the grid size and replaces the item list with rows * cols new quadrants, none of
         * which has a body yet. Zero rows or cols gives an empty list.
         */
        fun spawnGrid(context: GameContext, cols: Int, rows: Int, cellWidth: Int, cellHeight: Int) {
            context.sessionConfig.setCols(cols)
            context.sessionConfig.setRows(rows)
            context.sessionConfig.setWidth(cellWidth)
            context.sessionConfig.setHeight(cellHeight)
            val items = ArrayList<Quadrant>()
            var rowIndex = 0
            while (rowIndex <= rows - 1) {
                var colIndex = 0
                while (colIndex <= cols - 1) {
                    val quadX = colIndex
                    val quadY = rowIndex
                    // Cells are numbered row-major. With cols 4, row 2 and col 1 give index 9 at
                    // position (cellWidth, 2 * cellHeight).
                    val i = rowIndex * cols + colIndex
                    run {
                        val position = Vector3((quadX * cellWidth).toFloat(), (quadY * cellHeight).toFloat())
                        val quad = Quadrant(context, i, position)
                        items.add(quad)
                    }
                    colIndex += 1
                }
                rowIndex += 1
            }
            context.sessionConfig.setItems(items)
        }
    }

}
