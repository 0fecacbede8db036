/*
 * Keeps the game view in step with the player's snake. A camera frame drawing the background, an
 * overlay node and a HUD node share one origin and scale. Each onTick first smooths the frame
 * time, then eases the zoom and the view offset, pushes them onto all three nodes, and only then
 * updates session items, food, effects and snakes. setPosition must run before the first onTick,
 * because updatePosition eases from the existing target. containsPoint also needs bounds, which
 * only setPosition or a tick fills in. After dispose, the nodes are null, so onTick must not be
 * called again.
 */
package io.solsavex.app.ball

import io.solsavex.app.ui.UiFactory
import io.solsavex.app.cache.FrameTimer
import io.solsavex.app.cache.GameContext
import io.solsavex.app.cache.Splines
import io.solsavex.app.cache.forEachItem
import io.solsavex.app.cache.lerp
import io.solsavex.app.geometry.Vector3
import java.util.Date
import kotlin.math.pow

class Board
(
        private val context: GameContext,
        val width: Int,
        val height: Int
) {

    val entities = ArrayList<SnakeGame>()

    var startTime: Long = 0L
        private set

    var scale: Float = 1.0f
        private set

    private val baseScale: Float = 1.0f

    var scene: UiFactory.Node? = null
        private set

    private var camera: UiFactory.Frames.TextureFrame? = null

    var overlay: UiFactory.Node? = null
        private set

    var hud: UiFactory.Node? = null
        private set

    var target: Vector3? = null
        private set

    private var halfView: Vector3? = null

    // Visible area as [left, top, right, bottom]
    private var bounds: FloatArray? = null

    // Running average of frame time, passed to item and snake updates.
    private var smoothedDelta: Float = 0f

    init {
        startTime = Date().time
        initScene()
    }

    private fun initScene() {
        scene = UiFactory.Node()
        camera = UiFactory.Frames.TextureFrame(context.textures.background, context.game.viewportWidth, context.game.viewportHeight)
        overlay = UiFactory.Node()
        hud = UiFactory.Node()
        scene!!.addChild(camera!!)
        scene!!.addChild(overlay!!)
        scene!!.addChild(hud!!)
    }

    fun dispose() {
        scene!!.clearChildren()
        scene = null
        camera = null
        hud = null
        overlay = null
    }

    fun onTick(timer: FrameTimer) {
        // The tick's start time becomes the clock for every update in this tick.
        startTime = timer.getStartTime()
        // Exponential moving average of the elapsed time
        val weightedElapsed = timer.getElapsed() * 0.1f
        // Blends 10% of the new elapsed time into the average, e.g. elapsed 16 with average 0
        // gives 1.6.
        smoothedDelta = (1.0f - 0.1f) * smoothedDelta + weightedElapsed
        // Scale and target must be settled before updateTransforms copies them onto the nodes.
        updateScale()
        updatePosition()
        updateTransforms()
        updateQuadrants()
        updateItems()
        updateSnakes()
    }

    private fun updateQuadrants() {
        for (i in 0 until context.sessionConfig.getItems().size) {
            context.sessionConfig.getItems()[i].update(startTime, smoothedDelta)
        }
    }

    private fun updateItems() {
        context.itemStore.items.forEachItem { food -> food.update(startTime) }
        context.entities.entries.forEachItem { effect -> effect.update(startTime) }
    }

    private fun updateSnakes() {
        // Snakes move only while less than 600 ms have passed since the client's last tick time,
        // so they freeze when updates stop arriving.
        if (startTime < 600 + context.client.getLastTickTime()) {
            this.entities.forEachItem { snake -> snake.update(startTime, smoothedDelta) }
        }
    }

    fun setPosition(position: Vector3) {
        // Half the viewport in world units, so a larger scale shrinks the visible area.
        val center = Vector3(context.game.viewportWidth * 0.5f / scale, context.game.viewportHeight * 0.5f / scale)
        // The offset that puts position at the view center; toLocal reverses it for the screen
        // center.
        val target = Splines.subtract(center, position)
        this.halfView = center
        this.target = target

        bounds = floatArrayOf(
                position.x - center.x, position.y - center.y, position.x + center.x, position.y + center.y)
    }

    // Zooms out as the player's snake grows and adapts to the screen size
    private fun updateScale() {
        val radius = context.game.player!!.snake.currentDistance
        val radialScale: Float
        // Below radius 1225 the zoom falls off quadratically, e.g. 1000 gives 1 - 1e6/8e6 = 0.875.
        if (radius < 1225) {
            radialScale = 1 - radius.pow(2.0f) / 8.0E6f
        } else {
            // At 1225 this gives about 0.8124, meeting the quadratic branch, and it tends toward
            // 0.5 as the radius grows.
            radialScale = 1225.0f / radius * 0.3124f + 0.5f
        }
        // Half-diagonal over 650, e.g. a 1040x780 viewport gives 650/650 = 1.
        val viewScale = Splines.length(Vector3(
                context.game.viewportWidth * 0.5f,
                context.game.viewportHeight * 0.5f)) / 650.0f
        // Moves 5% of the way toward the goal each tick, so zoom changes are gradual.
        scale = lerp(scale, viewScale * radialScale, 0.05f)
    }

    private fun updatePosition() {
        val viewCenter = Vector3(context.game.viewportWidth * 0.5f / scale, context.game.viewportHeight * 0.5f / scale)
        val playerHead = context.game.player!!.snake.segments[0]
        // Moves the offset 20% toward centering the head, but the bounds below use the head
        // itself.
        target = Splines.lerp(target!!, Splines.subtract(viewCenter, playerHead), 0.2f)
        halfView = viewCenter
        bounds = floatArrayOf(
                playerHead.x - viewCenter.x, playerHead.y - viewCenter.y, playerHead.x + viewCenter.x, playerHead.y + viewCenter.y)
    }

    fun containsPoint(pos: Vector3, margin: Float): Boolean {
        return pos.x >= this.bounds!![0] - margin
                && pos.y >= this.bounds!![1] - margin
                && pos.x <= this.bounds!![2] + margin
                && pos.y <= this.bounds!![3] + margin
    }

    fun toLocal(point: Vector3): Vector3 {
        return Splines.subtract(Vector3(point.x / scale, point.y / scale), this.target!!)
    }

    private fun updateTransforms() {
        // The world offset is multiplied by scale to give screen units.
        val x = this.target!!.x * this.scale
        val y = this.target!!.y * this.scale

        val localOrigin = Vector3(x, y)
        val localScale = Vector3(scale, scale)
        camera!!.origin = localOrigin
        camera!!.extent = localScale
        hud!!.position = localOrigin
        hud!!.scale = localScale
        overlay!!.position = localOrigin
        overlay!!.scale = localScale
    }
}
