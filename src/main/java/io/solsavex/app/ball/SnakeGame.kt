package io.solsavex.app.ball

import com.badlogic.gdx.math.MathUtils
import io.solsavex.app.game.GameSession
import io.solsavex.app.cache.GameContext
import io.solsavex.app.cache.Params
import io.solsavex.app.cache.Splines
import io.solsavex.app.cache.Util
import io.solsavex.app.geometry.Vector3
import io.solsavex.app.protocol.PacketWriter
import io.solsavex.app.protocol.Turn

/**
 * Client-side state for one player's snake. state 1 moves the snake, state 2 counts down to
 * removal, state 3 (freeze) makes update do nothing until restart.
 */
class SnakeGame(private val context: GameContext, data: Turn) {
    val width = data.playerId
    val height = data.sequence
    var state = 1
        private set
    private var input = Vector3(0f, 0f)
    private var targetVector = Vector3(0f, 0f)
    var wrap = data.isSprinting
    val snake: Snake
    private val config = context.game
    var baseSpeed: Float
    private var head: Vector3
    private var dead: Boolean
    var label: String
    var score: Int
    private var locked: Boolean
    var boostTicks = 0
        private set
    private var angle = 0f
    private var foodIndexes = ArrayList<Int>()
    private var mazeIndexes = ArrayList<Int>()
    var locatorBoosters = ArrayList<Int>()
        private set
    /**
     * False means a change is waiting to be sent. It starts false, so the first flushEffects
     * always sends the angle.
     */
    private var dirty = false
    private var effectQueue = PacketWriter()
    private var currentSpeed = 0f

    init {
        // The user info comes first: Snake reads the skin (score) and the nick state while it
        // builds its sprites.
        val player = context.client.getUserInfo(data.playerId)
        dead = false
        // dead marks "user info loaded": timeoutId holds the pending request and is null once answered.
        if (player.timeoutId == null) dead = true
        label = player.name
        score = player.skinId
        locked = player.premium
        snake = Snake(context, data.length, data.history, data.move, this)
        baseSpeed = snake.moveAngle
        head = snake.segments[0]
        this.applyBoosters(data.boosters)
    }

    val speed: Float get() {
        return currentSpeed
    }

    val headPosition: Vector3 get()  {
        return head
    }

    var isLocked: Boolean
        get() {
            return locked
        }
        set(value) {
            locked = value
        }

    var isDead: Boolean
        get() {
            return dead
        }
        set(value) {
            dead = value
        }

    fun update(frame: Long, delta: Float) {
        // A zero delta is only logged. The update still runs and computeSpeed then yields zero
        // movement.
        if (delta == 0f) {
            Util.logInfo("zero time delta!")
        }
        if (state == 1) {
            // The head is captured before this frame's move.
            head = snake.segments.get(0)
            fun computeSpeedDrift(ctx: GameContext, game: GameSession){
                snake.update(computeSpeed(delta))
                snake.updateFrame()
            }
            computeSpeedDrift(context, config)
        } else if (state == 2) {
            // boostTicks is 20 after beginCountdown, so destroy runs on the 20th update. Each
            // earlier update only refreshes the frame.
            boostTicks--
            if (boostTicks < 1) {
                destroy()
            } else {
                snake.updateFrame()
            }
        }
    }

    fun steer(x: Float, y: Float) {
        input = Vector3(x, y)
        fun updateInputCadence(ctx: GameContext, game: GameSession) {
            val scene = game.scene
            // Divides by the scene scale and then multiplies by zoom. With scale 2 and zoom 1.5,
            // an input of (100, 0) becomes (75, 0) before the target is subtracted.
            val pos = Splines.scale(input, 1f / scene.scale * game.scale)
            val ori = scene.target
            targetVector = Splines.subtract(pos, ori!!)
        }
        updateInputCadence(context, config)
        val dir = Splines.normalizeTo(Splines.subtract(targetVector, head), 125)
        val newAngle = MathUtils.atan2(dir.y, dir.x)
        // Angle changes of 0.1 rad or less are dropped and do not mark a pending send.
        val delta = Math.abs(newAngle - angle)
        if (delta > 0.1f) {
            angle = newAngle
            dirty = false
        }
    }

    fun turn(dir: Float) {
        // Each unit of dir turns the heading by 0.1 rad.
        val newAngle = angle + dir * 0.1f
        val moveDir = Vector3(MathUtils.cos(newAngle), MathUtils.sin(newAngle))
        val delta = Splines.angle(snake.moveVector, moveDir)
        // only turn while the new direction stays within 90 degrees of the current movement
        if (delta < Math.PI / 2) {
            angle = newAngle
            dirty = false
        }
    }

    fun queueEffect(number: Int) {
        // The byte stays in the writer until the next flushEffects, which appends the angle after
        // it.
        this.effectQueue.writeByte(number)
        this.dirty = false
    }

    // sends the queued effects together with the current angle, once per change
    fun flushEffects() {
        if (!this.dirty) {
            this.effectQueue.writeAngle(this.angle)
            context.client.send(this.effectQueue)
            this.dirty = true
            // A fresh writer keeps bytes that were already sent from being sent again.
            this.effectQueue = PacketWriter()
        }
    }

    private fun computeSpeed(delta: Float): Float {
        // The base rate is 0.15, or 0.3 with wrap. Booster 3 adds 30% and booster 4 adds 50%. Each
        // is stored at most once, so wrap with both gives 0.3 * 1.8 = 0.54.
        var speed = 0.15f
        if (this.wrap) speed += 0.15f
        var multiplier = 0f
        var i = 0
        while (i <= this.foodIndexes.size - 1) {
            val type = this.foodIndexes.get(i)
            if (type == 3) {
                multiplier += 0.3f
            } else if (type == 4) {
                multiplier += 0.5f
            }
            i += 1
        }

        speed *= 1 + multiplier
        // currentSpeed holds the rate. The returned value is the distance for this frame, rate
        // times delta.
        currentSpeed = speed
        return currentSpeed * delta
    }

    // starts every booster whose bit is set in the flags
    private fun applyBoosters(booster: Int) {
        // Bit n maps to booster index n + 1, e.g. 0x04 starts booster 3. mapOf keeps insertion
        // order, so boosters start in ascending index order. Bits above 0x80 are ignored.
        val bitMap = mapOf<String, Int>(
                "apple" to 0x01,
                "apple_gold" to 0x02,
                "faster" to 0x04,
                "faster_gold" to 0x08,
                "mask" to 0x10,
                "mask_gold" to 0x20,
                "locator" to 0x40,
                "locator_gold" to 0x80
        )
        val indexMap = mapOf<String, Int>(
                "apple" to 1,
                "apple_gold" to 2,
                "faster" to 3,
                "faster_gold" to 4,
                "mask" to 5,
                "mask_gold" to 6,
                "locator" to 7,
                "locator_gold" to 8
        )

        for (s in bitMap.keys) {
            val bit = bitMap.get(s)!!
            val mask = booster and bit
            if (mask == bit) {
                val index = indexMap.get(s)!!
                this.startBooster(index)
            }
        }
    }

    fun startBooster(booster: Int) {
        // Each list holds an index at most once. The highlight is still set for a repeated start
        // and for indexes 1 and 2, which go in no list.
        if ((booster == 3 || booster == 4) && this.foodIndexes.indexOf(booster) == -1) {
            this.foodIndexes.add(booster)
        }
        if ((booster == 5 || booster == 6) && this.mazeIndexes.indexOf(booster) == -1) {
            this.mazeIndexes.add(booster)
        }
        if ((booster == 7 || booster == 8) && this.locatorBoosters.indexOf(booster) == -1) {
            //locatorBooster
            this.locatorBoosters.add(booster)
            if (this.locatorBoosters.size > 1) {
                this.locatorBoosters.sortWith(object : Comparator<Int> {
                    override fun compare(a: Int, b: Int): Int {
                        return compareValues(a, b)
                    }
                })
            }
        }
        this.snake.setHighlight(booster)
        Util.logPrint("start game booster: %s", booster)
    }

    fun stopBooster(booster: Int) {
        if (booster == 3 || booster == 4) {
            // Boxed so the element equal to booster is removed, not the item at that index.
            this.foodIndexes.remove(Integer.valueOf(booster))
        }
        if (booster == 5 || booster == 6) {
            this.mazeIndexes.remove(Integer.valueOf(booster))
        }
        if (booster == 7 || booster == 8) {
            this.locatorBoosters.remove(Integer.valueOf(booster))
            if (this.locatorBoosters.size > 1) {
                this.locatorBoosters.sortWith(IntComparator())
            }
        }
        Util.logPrint("stop game booster: %s", booster)
        this.snake.clearEffect(booster)
    }

    /**
     * Sets the target heading sent by the server; Snake.update turns the body toward it.
     */
    fun moveCursor(angle: Float) {
        baseSpeed = angle
    }

    fun beginCountdown() {
        // Every update after this decrements boostTicks. The snake is detached on the 20th.
        this.state = 2
        this.boostTicks = 20
    }

    private fun destroy() {
        this.snake.detach()
        config.scene.entities.remove(this)
    }

    fun freeze() {
        this.snake.body!!.enabled = false
        this.state = 3
    }

    fun restart(data: Turn) {
        this.snake.body!!.enabled = true
        state = 1
        wrap = data.isSprinting
        // All booster lists are reset before the new flags are applied, so only boosters in
        // data.boosters stay active.
        this.foodIndexes = ArrayList()
        this.mazeIndexes = ArrayList()
        this.locatorBoosters = ArrayList()
        snake.reveal(data.length.toFloat(), data.history, data.move)
        baseSpeed = snake.moveAngle
        head = snake.segments.get(0)
        applyBoosters(data.boosters)
        val info = context.client.getUserInfo(data.playerId)
        // dead is only ever set here, never cleared. A snake that was dead stays dead after
        // restart.
        if (info.timeoutId == null) {
            dead = true
        }
        label = info.name
        score = info.skinId
        locked = info.premium
    }

    fun onLengthChanged(data: Float) {
        fun syncCore(g: GameContext, game: GameSession, data: Float) {
            this.snake.targetDistance = data
            // Only the local player's length is logged and written to the game.
            if (this.width == game.playerId) {
                Util.logType("game.lengthChanged", Params("data" to data))
                g.game.setScore(data)
            }
        }
        syncCore(this.context, this.config, data)
    }
}
