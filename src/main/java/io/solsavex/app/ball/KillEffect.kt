/*
 * A pickup effect sits in a map quadrant until start is called. It then moves toward a snake and
 * either disappears or, for the local player, flies to a point near the corner of the screen
 * before removing itself. update is the per-frame entry point. It counts spawnTime up to create
 * the sprite, advances the state machine by one tick (state 2 chases, state 3 flies) and copies
 * position and scale onto the sprite through syncSprite. destroy reverses the registration done in
 * init and drops the sprite.
 */
package io.solsavex.app.ball

import io.solsavex.app.cache.GameContext
import io.solsavex.app.cache.Splines
import io.solsavex.app.geometry.Vector3
import io.solsavex.app.protocol.Loot
import io.solsavex.app.ui.UiFactory.SpriteNode

/**
 * Creating an instance registers it in the quadrant picked by data.quadrantId and in context.entities;
 * destroy undoes both.
 */
class KillEffect(private val context: GameContext, data: Loot, private var spawnTime: Long) {

    val id = data.id

    private var position: Vector3 = data.pos

    private val kind = data.rarity

    private val size = 40f

    /**
     * Stays null until the first chase tick, so an idle effect draws at full size once the grow-in
     * ends.
     */
    private var scale: Float? = null

    private var state = 1 // 1 - idle, 2 - chase, 3 - fly
    /**
     * Remaining ticks of the current state; start and the chase-to-fly switch both reset it to 20.
     */
    private var ticksLeft = 0
    private var isMine = false

    private var killSnake: Snake? = null

    var sprite: SpriteNode? = null
        private set
    private var startTime: Long = 0

    /**
     * setOwner can replace or clear this; destroy only detaches from the current owner, and
     * spawnSprite throws if it is null at spawn time.
     */
    private var owner: Quadrant?


    init {
        val area = context.sessionConfig.getItems()[data.quadrantId]

        owner = area
        owner!!.addLoot(this)

        context.entities.entries.add(this)
    }

    fun setOwner(owner: Quadrant?) {
        this.owner = owner
    }

    fun update(frameTime: Long) {
        // A negative spawnTime delays the sprite by that many updates. For example, -3 spawns
        // on the fourth update. After spawning, spawnTime is 1, so this block never runs again.
        if (spawnTime <= 0) {
            if (spawnTime == 0L) {
                spawnSprite()
            }
            spawnTime++
        }

        if (state == 2) {
            stepChase()
        } else if (state == 3) {
            stepFly()
        }

        syncSprite()
    }

    private fun stepChase() {
        // The chase lasts 20 ticks. The local player's effect then flies for another 20 ticks, and
        // any other effect is removed.
        if (--ticksLeft <= 0) {
            if (isMine) {
                state = 3
                ticksLeft = 20
            } else {
                destroy()
            }
        } else {
            val killSnake = this.killSnake!!
            // The target sits ahead of segments[0] along moveVector, at a distance of 0.2 times
            // ballSize.
            val shift = Splines.setLength(killSnake.moveVector, killSnake.ballSize * 0.2f)

            val target = Splines.add(killSnake.segments[0], shift)
            val toTarget = Splines.subtract(target, position)

            // Each tick covers 1/ticksLeft of the remaining gap, so a still target is reached on
            // the last tick. For example, the first step (ticksLeft 19) covers 1/19, and the step
            // at 1 covers all of what is left. Scale shrinks from 0.95 to 0.05.
            position = Splines.add(position, Splines.scale(toTarget, 1f / ticksLeft))
            scale = ticksLeft / 20f
        }
    }

    private fun stepFly() {
        if (--ticksLeft <= 0) {
            destroy()
        } else {
            // The target is 5% from the left and 95% down the viewport. It is mapped into scene
            // space again each tick.
            val screenTarget = Vector3(context.game.viewportWidth * 0.05f, context.game.viewportHeight * 0.95f)

            val target = context.game.scene.toLocal(screenTarget)
            val toTarget = Splines.subtract(target, position)

            scale = 1f
            position = Splines.add(position, Splines.scale(toTarget, 1f / ticksLeft))
        }
    }

    /**
     * A null snake ends the effect at once. Calling start again restarts a 20-tick chase.
     */
    fun start(killSnake: Snake?, isMine: Boolean) {
        if (killSnake != null) {
            state = 2
            ticksLeft = 20

            this.killSnake = killSnake
            this.isMine = isMine
        } else {
            destroy()
        }
    }

    fun destroy() {
        context.entities.entries.remove(this)
        owner?.removeLoot(this)

        if (sprite != null) {
            // Once sprite is null, syncSprite returns early, so a destroyed effect draws nothing.
            sprite!!.clearChildren()
            sprite = null
        }
    }

    private fun spawnSprite() {
        val tint = context.textures.coin
        val sprite = SpriteNode(tint)
        sprite.position.setXY(position.x, position.y)
        sprite.anchor.setXY(0.5f, 0.5f)
        sprite.height = size
        sprite.width = size

        this.sprite = sprite

        // The sprite lives under the owning quadrant's body, so both owner and body must exist
        // when it spawns.
        owner!!.body!!.addChild(sprite)
        // Records the scene clock so syncSprite can time the 400 ms grow-in from this moment.
        startTime = context.game.scene.startTime
    }

    private fun syncSprite() {
        val sprite = sprite
        if (sprite == null) {
            return
        }

        // Off-screen sprites are hidden and their position is not updated until they come back
        // into view.
        if (!context.game.scene.containsPoint(position, size)) {
            sprite.enabled = false
            return
        }

        if (!sprite.enabled) {
            sprite.enabled = true
        }

        val newTime = context.game.scene.startTime

        // grow in over the first 400 ms, then follow the animation scale
        var factor = 1f
        // The grow-in takes priority over the chase scale. For example, 200 ms after spawn the
        // factor is 0.5, giving width 20 and alpha 0.5.
        if (newTime - startTime < 400f) {
            factor = (newTime - startTime) / 400f
        } else if (scale != null) {
            factor = scale!!
        }

        val width = size * factor
        sprite.height = width
        sprite.width = width
        sprite.alpha = factor

        sprite.position.setXY(position.x, position.y)
    }

    companion object {

        private val NAMES = mapOf(1 to "coin", 2 to "five", 3 to "pump")
    }
}
