/*
 * Drives one player's snake on the client from server Turn data. It looks up the player's user
 * info, builds the Snake and starts the boosters encoded in the Turn's flag bits. state selects
 * what update does: 1 moves the snake by the computeSpeed step, 2 counts down and then detaches
 * it, and 3, set by freeze, does nothing. steer and turn change the heading and mark it unflushed;
 * flushEffects later sends queued effect bytes and that heading in one packet. restart reuses the
 * object for a new Turn.
 */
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

class SnakeGame(private val context: GameContext, data: Turn) {
    val playerId = data.playerId
    val sequence = data.sequence
    /**
     * 1 means moving, 2 counting down to removal, 3 frozen. update ignores any other value.
     */
    var state = 1
        private set
    private var input = Vector3(0f, 0f)
    private var targetVector = Vector3(0f, 0f)
    var isSprinting = data.isSprinting
    val snake: Snake
    private val game = context.game
    var targetAngle: Float
    /**
     * Cached first segment. update refreshes it only in state 1, and steer measures the direction
     * from it.
     */
    private var head: Vector3
    private var infoLoaded: Boolean
    var label: String
    var skinId: Int
    private var locked: Boolean
    var countdownTicks = 0
        private set
    /**
     * Heading in radians that flushEffects sends.
     */
    private var angle = 0f
    private var speedBoosters = ArrayList<Int>()
    private var maskBoosters = ArrayList<Int>()
    var locatorBoosters = ArrayList<Int>()
        private set
    /**
     * False when the angle or the effect queue has changed since the last send.
     */
    private var flushed = false
    private var effectQueue = PacketWriter()
    /**
     * Last rate from computeSpeed, before it is multiplied by delta.
     */
    private var currentSpeed = 0f

    init {
        // The user info comes first: Snake reads the skin (skinId) and the nick state while it
        // builds its sprites.
        val player = context.client.getUserInfo(data.playerId)
        infoLoaded = false
        // infoLoaded marks "user info loaded": timeoutId holds the pending request and is null once answered.
        if (player.timeoutId == null) infoLoaded = true
        label = player.name
        skinId = player.skinId
        locked = player.premium
        snake = Snake(context, data.length, data.history, data.move, this)
        targetAngle = snake.moveAngle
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

    var isInfoLoaded: Boolean
        get() {
            return infoLoaded
        }
        set(value) {
            infoLoaded = value
        }

    fun update(frame: Long, delta: Float) {
        // A zero delta is only logged. The snake still updates, with a step of 0.
        if (delta == 0f) {
            Util.logInfo("zero time delta!")
        }
        if (state == 1) {
            head = snake.segments.get(0)
            fun moveSnake(ctx: GameContext, game: GameSession){
                snake.update(computeSpeed(delta))
                snake.updateFrame()
            }
            moveSnake(context, game)
        } else if (state == 2) {
            // countdownTicks is 20 after beginCountdown, so destroy runs on the 20th update. Each
            // earlier update only refreshes the frame.
            countdownTicks--
            if (countdownTicks < 1) {
                destroy()
            } else {
                snake.updateFrame()
            }
        }
    }

    fun steer(x: Float, y: Float) {
        input = Vector3(x, y)
        fun updateTargetVector(ctx: GameContext, game: GameSession) {
            val scene = game.scene
            // Screen input is scaled by game.scale / scene.scale into world units, then offset by
            // subtracting scene.target.
            val pos = Splines.scale(input, 1f / scene.scale * game.scale)
            val ori = scene.target
            targetVector = Splines.subtract(pos, ori!!)
        }
        updateTargetVector(context, game)
        // Only the direction matters here: the vector from head to target is normalized to length
        // 125 before atan2.
        val dir = Splines.normalizeTo(Splines.subtract(targetVector, head), 125)
        val newAngle = MathUtils.atan2(dir.y, dir.x)
        val delta = Math.abs(newAngle - angle)
        // Changes under 0.1 radians are dropped, so small moves trigger no send. With angle 1.0, a
        // new angle of 1.05 is ignored and 1.2 is taken.
        if (delta > 0.1f) {
            angle = newAngle
            flushed = false
        }
    }

    fun turn(dir: Float) {
        // Each unit of dir turns the heading by 0.1 radians.
        val newAngle = angle + dir * 0.1f
        val moveDir = Vector3(MathUtils.cos(newAngle), MathUtils.sin(newAngle))
        val delta = Splines.angle(snake.moveVector, moveDir)
        // only turn while the new direction stays within 90 degrees of the current movement
        if (delta < Math.PI / 2) {
            angle = newAngle
            flushed = false
        }
    }

    fun queueEffect(number: Int) {
        this.effectQueue.writeByte(number)
        this.flushed = false
    }

    // sends the queued effects together with the current angle, once per change
    fun flushEffects() {
        if (!this.flushed) {
            // The angle is written after the queued bytes, so every packet ends with it, even one
            // with no effects.
            this.effectQueue.writeAngle(this.angle)
            context.client.send(this.effectQueue)
            this.flushed = true
            this.effectQueue = PacketWriter()
        }
    }

    /**
     * Returns the distance for this frame. Not sprinting, with no boosters and a delta of 16,
     * gives 0.15 * 16 = 2.4.
     */
    private fun computeSpeed(delta: Float): Float {
        // The base rate is 0.15, or 0.3 while sprinting. Booster 3 adds 30% and booster 4 adds 50%.
        // Each is stored at most once, so sprinting with both gives 0.3 * 1.8 = 0.54.
        var speed = 0.15f
        if (this.isSprinting) speed += 0.15f
        var multiplier = 0f
        var i = 0
        while (i <= this.speedBoosters.size - 1) {
            val type = this.speedBoosters.get(i)
            if (type == 3) {
                multiplier += 0.3f
            } else if (type == 4) {
                multiplier += 0.5f
            }
            i += 1
        }

        speed *= 1 + multiplier
        currentSpeed = speed
        return currentSpeed * delta
    }

    // starts every booster whose bit is set in the flags
    private fun applyBoosters(flags: Int) {
        // Bit n, counting from 0x01, maps to booster n + 1. Flags 0x14 set 0x04 and 0x10, so
        // boosters 3 and 5 start.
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

        // mapOf keeps insertion order, so boosters start in ascending order.
        for (name in bitMap.keys) {
            val bit = bitMap.get(name)!!
            val mask = flags and bit
            if (mask == bit) {
                val index = indexMap.get(name)!!
                this.startBooster(index)
            }
        }
    }

    /**
     * Ids 3 and 4 go to speedBoosters, 5 and 6 to maskBoosters, and 7 and 8 to locatorBoosters.
     * Ids 1 and 2 are not stored. setHighlight runs on every call, duplicates included.
     */
    fun startBooster(booster: Int) {
        if ((booster == 3 || booster == 4) && this.speedBoosters.indexOf(booster) == -1) {
            this.speedBoosters.add(booster)
        }
        if ((booster == 5 || booster == 6) && this.maskBoosters.indexOf(booster) == -1) {
            this.maskBoosters.add(booster)
        }
        if ((booster == 7 || booster == 8) && this.locatorBoosters.indexOf(booster) == -1) {
            //locatorBooster
            this.locatorBoosters.add(booster)
            // Kept ascending, so with both locators present, 7 comes before 8.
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
            // Integer.valueOf boxes the id, so the value is removed rather than the element at
            // that position.
            this.speedBoosters.remove(Integer.valueOf(booster))
        }
        if (booster == 5 || booster == 6) {
            this.maskBoosters.remove(Integer.valueOf(booster))
        }
        if (booster == 7 || booster == 8) {
            this.locatorBoosters.remove(Integer.valueOf(booster))
            if (this.locatorBoosters.size > 1) {
                this.locatorBoosters.sortWith(IntComparator())
            }
        }
        Util.logPrint("stop game booster: %s", booster)
        // clearEffect runs even if the booster was not active.
        this.snake.clearEffect(booster)
    }

    /**
     * Sets the target heading sent by the server; Snake.update turns the body toward it.
     */
    fun moveCursor(angle: Float) {
        targetAngle = angle
    }

    fun beginCountdown() {
        // Every update after this decrements countdownTicks. The snake is detached on the 20th.
        this.state = 2
        this.countdownTicks = 20
    }

    /**
     * Reached only from the countdown in update. The game is dropped from scene.entities after its
     * snake detaches.
     */
    private fun destroy() {
        this.snake.detach()
        game.scene.entities.remove(this)
    }

    /**
     * Requires snake.body to exist. In state 3, update leaves the snake untouched until restart.
     */
    fun freeze() {
        this.snake.body!!.enabled = false
        this.state = 3
    }

    fun restart(data: Turn) {
        // Any state, including a countdown in progress, goes back to moving.
        this.snake.body!!.enabled = true
        state = 1
        isSprinting = data.isSprinting
        // All booster lists are reset before the new flags are applied, so only boosters in
        // data.boosters stay active.
        this.speedBoosters = ArrayList()
        this.maskBoosters = ArrayList()
        this.locatorBoosters = ArrayList()
        // After reveal applies the new length, history and move, head and targetAngle are read
        // again from the snake.
        snake.reveal(data.length.toFloat(), data.history, data.move)
        targetAngle = snake.moveAngle
        head = snake.segments.get(0)
        applyBoosters(data.boosters)
        val info = context.client.getUserInfo(data.playerId)
        // infoLoaded is only ever set here, never cleared. A snake whose info was loaded keeps it
        // after restart.
        if (info.timeoutId == null) {
            infoLoaded = true
        }
        label = info.name
        skinId = info.skinId
        locked = info.premium
    }

    /**
     * Sets the snake's target length. Only the local player's snake, whose playerId matches
     * game.playerId, also logs the change and updates the score.
     */
    fun onLengthChanged(length: Float) {
        fun applyLength(ctx: GameContext, game: GameSession, length: Float) {
            this.snake.targetDistance = length
            if (this.playerId == game.playerId) {
                Util.logType("game.lengthChanged", Params("data" to length))
                ctx.game.setScore(length)
            }
        }
        applyLength(this.context, this.game, length)
    }
}
