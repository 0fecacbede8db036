/*
 * Tracks one food item from construction until destroy, registered both in its quadrant and in the
 * shared item store so that findById can find it. Each tick, update creates the sprite once a
 * negative spawn countdown reaches zero. If a snake has eaten the item, update then pulls it
 * toward that snake's head and shrinks it over ten ticks before destroying it. Finally
 * updateSprite hides the sprite when it is off the scene, grows it in and makes it pulse.
 */
package io.solsavex.app.ball

import com.badlogic.gdx.math.MathUtils
import io.solsavex.app.cache.GameContext
import io.solsavex.app.cache.Splines
import io.solsavex.app.cache.Util
import io.solsavex.app.geometry.Vector3
import io.solsavex.app.protocol.Placement
import io.solsavex.app.ui.UiFactory.BlendMode
import io.solsavex.app.ui.UiFactory.SpriteNode

class Food(private val context: GameContext,
           data: Placement, private var spawnTime: Long) {
    val foodId = data.id
    var position = data.pos
    val radius = data.radius
    /**
     * Example: radius 4 gives a base sprite size of 80 + 20 = 100.
     */
    val baseSize = 80 + radius * 5
    val hue = data.type
    var eaten: Boolean = false
    var targetScale: Float? = null
    var pulsePhase = Util.randomFloat(0.0f, 2.0f * Math.PI.toFloat())
    val pulseSpeed = Util.randomInt(5, 15)
    var owner: Quadrant? = null
    var ticksLeft = 0L
    var killSnake: Snake? = null
    var sprite: SpriteNode? = null
    var spriteCreatedAt: Long = 0

    init {
        // Register with the quadrant and the item store
        this.owner = context.sessionConfig.getItems().get(data.quadrantId)
        // This throws if no quadrant exists for data.quadrantId. destroy undoes both registrations.
        owner!!.addFood(this)
        context.itemStore.items.add(this)
    }

    /**
     * A null snake removes the food at once; otherwise the ten-tick pull toward the snake starts
     * on the next update.
     */
    fun eat(snake: Snake?) {
        if (snake != null) {
            this.eaten = true
            this.ticksLeft = 10
            this.killSnake = snake
        } else {
            destroy()
        }
    }

    fun update(currentTime: Long) {
        // Example: a spawnTime of -3 reaches 0 after three calls, so the fourth call creates the
        // sprite and leaves spawnTime at 1.
        if (spawnTime <= 0) { // Counts up to zero, then creates the sprite
            if (spawnTime == 0L)
                createSprite()
            spawnTime++
        }

        if (eaten) {
            moveToKiller()
        }

        updateSprite()
    }

    private fun moveToKiller() {
        // Starting from 10, the first call moves 1/9 of the remaining gap, the call at ticksLeft 1
        // lands exactly on the target, and the call after that destroys the food.
        ticksLeft--
        if (ticksLeft <= 0) {
            destroy()
        } else {
            val kill = killSnake!!
            // The target sits ahead of the head segment by a fifth of the snake's ball size, along
            // its move direction.
            val dynamicOffset = Splines.setLength(kill.moveVector, kill.ballSize * 0.2f)
            val dest = Splines.add(kill.segments.get(0), dynamicOffset)
            val dir = Splines.subtract(dest, position)
            position = Splines.add(position, Splines.scale(dir, 1.0f / ticksLeft))
            targetScale = ticksLeft / 10.0f
        }
    }

    fun destroy() {
        context.itemStore.items.remove(this)
        if (owner != null)
            owner?.removeFood(this)
        if (sprite != null) {
            sprite!!.clearChildren()
            sprite = null
        }
    }

    private fun createSprite() {
        val texture = context.textures.foodSprites[this.hue]
        sprite = SpriteNode(texture)
        sprite!!.position.setXY(position.x, position.y)
        sprite!!.anchor.setXY(0.5f, 0.5f)
        sprite!!.width = baseSize
        sprite!!.height = baseSize
        sprite!!.blend = BlendMode.ADD

        this.owner!!.body!!.addChild(sprite!!, 0)
        spriteCreatedAt = context.game.scene.startTime
    }

    private fun updateSprite() {
        val spr = sprite
        if (spr == null)
            return
        if (!context.game.scene.containsPoint(position, baseSize)) {
            spr.enabled = false
            return
        } else if (!spr.enabled) {
            spr.enabled = true
        }

        val time = context.game.scene.startTime

        pulsePhase += pulseSpeed.toFloat() * 0.005f
        val pulseSin = MathUtils.sin(pulsePhase)

        var scale = 1 + 0.1f * pulseSin
        val t = (time - spriteCreatedAt).toFloat()
        // Example: t = 200 gives scale 0.5, so a base size of 100 draws 50 wide; the eaten shrink
        // only applies after this grow-in.
        if (t < 400.0f) {
            scale = t / 400.0f
        } else if (targetScale != null) {
            scale = targetScale!!
        }

        scale *= baseSize
        spr.width = scale
        spr.height = scale
        spr.alpha = 0.8f + 0.2f * pulseSin

        val pulseCos = MathUtils.cos(pulsePhase)
        val off = scale * 0.05f
        spr.position = Vector3(position.x + off * pulseSin, position.y + off * pulseCos)
    }

    companion object {
        fun findById(context: GameContext, id: Int): Food? {
            for (index in 0 until context.itemStore.items.size) {
                // The first match wins.
                val item = context.itemStore.items[index]
                if (item.foodId == id)
                    return item
            }
            return null
        }
    }
}
