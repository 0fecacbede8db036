/*
 * Simulates and draws one player's snake as a polyline of points whose first entry is the head.
 * update(delta) turns the head toward player.targetAngle and moves it forward. It then pulls the
 * tail along, keeping the path near a length derived from distance, and eases the body toward
 * points the server sent through addSyncPoint. updateFrame resamples that polyline into ballCount
 * evenly spaced positions and lays out ball sprites, eyes and the nickname label. It also advances
 * the effect timers that setHighlight and clearEffect start and stop. All sprites hang under body,
 * which createSprites adds to the hud and detach removes.
 */
package io.solsavex.app.ball

import com.badlogic.gdx.math.MathUtils
import io.solsavex.app.cache.GameContext
import io.solsavex.app.cache.Splines
import io.solsavex.app.cache.Util
import io.solsavex.app.cache.prependAll
import io.solsavex.app.cache.lerp
import io.solsavex.app.cache.lerpAngle
import io.solsavex.app.cache.removeLast
import io.solsavex.app.geometry.Vector3
import io.solsavex.app.ui.UiFactory.Node
import io.solsavex.app.ui.UiFactory.SpriteNode
import io.solsavex.app.ui.UiFactory.TextNode
import io.solsavex.app.ui.UiFactory.TintedImage
import io.solsavex.app.ui.UiFactory

/**
 * The list passed as segments is kept as the live local path, and a copy seeds serverSegments. It
 * needs at least two points, because init reads segments[0] and segments[1]. distance seeds both
 * currentDistance and targetDistance.
 */
class Snake(
        private val context: GameContext,
        distance: Int,
        segments: ArrayList<Vector3>,
        move: Vector3,
        private val player: SnakeGame
) {

    companion object

    private var tailWobble = 0f
    /**
     * Each timer/type pair is one effect, and a null timer means the effect is off. updateFrame
     * advances highlightTimer by 0.5 and flashTimer by 1 per frame, dropping each once it passes
     * the sprite count. stripeTimer keeps growing until clearEffect nulls it.
     */
    private var highlightTimer: Float? = null
    private var highlightType: Int? = null
    private var stripeTimer: Float? = null
    private var stripeType: Int? = null
    private var flashTimer: Float? = null
    private var flashType: Int? = null


    private var leftEye: SpriteNode? = null
    private var rightEye: SpriteNode? = null
    private var eyeGroup: Node? = null
    private var nickLabel: TextNode? = null
    /**
     * Once this is false, updateFrame stops calling updateNick, so no label is created or moved
     * afterwards.
     */
    private var nickVisible = true
    private var segmentGroup: Node? = null

    private var sprites = ArrayList<SpriteNode>()
    /**
     * Holds the scene's startTime when the sprites were built. updateNick measures the 1000 and
     * 10000 thresholds from it.
     */
    private var createTime = 0L

    /**
     * The path length moveSegments trims toward. It is computed from distance in updateLengths.
     */
    private var targetLength = 0f
    var ballSize = 0f
        private set

    private var segmentCount = 0
    private var ballCount = 0

    // Looked up on every use, so a skin that arrives later with the user info is applied.
    private val skin: BallTextures get() = context.textures.skinTextures[player.skinId]!!
    var body: Node? = null
    var currentDistance = distance.toFloat()
    var targetDistance = distance.toFloat()
    /**
     * Eased 5% per moveSegments call toward the measured path length. ballCount is derived from
     * it, so the ball count changes gradually as the snake grows or shrinks.
     */
    private var smoothedLength = 0f
    var moveVector = move
    var moveAngle = 0f

    // valid segments, should contain more than one
    var segments: ArrayList<Vector3>
        private set
    // segments, as given by server, we chase them
    private var serverSegments: ArrayList<Vector3>

    init {
        updateLengths()
        smoothedLength = targetLength
        // Ball count is smoothedLength / ballSize * 3 before MathUtils.floor; for example, length 300
        // with size 30 gives 30.
        ballCount = MathUtils.floor(smoothedLength / ballSize * 3)
        this.segments = segments
        segmentCount = segments.size
        serverSegments = Splines.copyPoints(segments)
        if (Splines.length(moveVector) < 0.01) {
            Util.logInfo("wrong length of snake.moveVector when creating", "moveVector" to moveVector)
            moveVector = Splines.normalize(Splines.subtract(segments[0], segments[1]))
        }
        moveAngle = MathUtils.atan2(moveVector.y, moveVector.x)
        createSprites()
    }

    /**
     * Maps a distance to a body length and a ball size: a polynomial below a threshold, linear
     * above it. The two thresholds differ (15000 and 15350). Example: d = 0 gives length 65 and
     * size 30. d = 1000 gives length ≈ 1054.8 and size ≈ 40.92, and the ball count becomes
     * floor(1054.8 / 40.92 * 3) = 77. With no argument it uses targetDistance, and update passes
     * the eased currentDistance.
     */
    private fun updateLengths(distance: Float? = null) {
        val d = distance ?: targetDistance
        targetLength = when {
            d < 15000 -> {
                (- 0.00000000000003f * d * d * d * d
                        + 0.0000000028f * d * d * d
                  - 0.0000807658f * d * d
                  + 1.067808f * d
                  + 65.0f)
            }
            else -> (0.03f * d + 5391.065f)
        }
        ballSize = when {
            d < 15350 -> (0.0000000000200f * d * d * d - 0.00000080000f * d * d+ 0.0117f * d+ 30.0f)
            else -> (0.001277f * d + 73.845f)


        }
    }


    /**
     * Takes body out of the hud and empties it, but body itself stays assigned.
     */
    fun detach() {
        body?.let {
            val container = context.game.scene.hud!!
            container.removeChild(it)
            it.clearChildren()
        }
    }

    /**
     * Resets the snake in place without rebuilding sprites. distance is written to both current
     * and target, so there is no easing toward it. Unlike init, a too-short move vector is only
     * logged and is still applied.
     */
    fun reveal(distance: Float, segments: ArrayList<Vector3>, move: Vector3) {
        if (Splines.length(move) < 0.01) {
            Util.logInfo("wrong length of snake.moveVector when revealing", "moveVector" to move)
        }
        moveVector = move
        moveAngle = MathUtils.atan2(moveVector.y, moveVector.x)
        targetDistance = distance
        currentDistance = distance
        updateLengths()
        smoothedLength = targetLength
        ballCount = MathUtils.floor(smoothedLength / ballSize * 3)
        this.segments = segments
        segmentCount = segments.size
        serverSegments = Splines.copyPoints(segments)
    }




    /**
     * Order matters here. Lengths are recomputed from the eased distance before ballCount. The
     * head is advanced before the tail is pulled by the same delta. Server correction runs last,
     * on the already-moved path. The angle eases halfway toward the target on every call, whatever
     * delta is.
     */
    fun update(delta: Float) {


        moveAngle = (lerpAngle(moveAngle, player.targetAngle, 0.5f))
        currentDistance = lerp(currentDistance, targetDistance, 0.1f)

        updateLengths(currentDistance)
        ballCount = MathUtils.floor(smoothedLength / ballSize * 3)
        advanceHead(segments, delta)
        moveSegments(segments, delta)
        followServer()
        if (Splines.length(moveVector) < 0.01) {
            Util.logInfo("wrong length of snake.moveVector when move head", createSyncToken(), delta)
        }
    }


    /**
     * Moves the head delta units along moveVector after turning it toward moveAngle, with the turn
     * limited by a radius. Example: speed 0.15 and ballSize 30 give turnRadius 18. With delta 3.6,
     * acos(0.1) ≈ 1.4706, so maxTurn ≈ 0.1002 and the cap is ≈ 0.105 rad.
     */
    private fun advanceHead(segments: ArrayList<Vector3>, delta: Float) {
        val targetDirection = Vector3(
                MathUtils.cos(moveAngle), MathUtils.sin(moveAngle)
        )
        var angle = Splines.signedAngle(moveVector, targetDirection)
        val turnRadius = player.speed / 0.15f * (ballSize * 0.6f)
        val maxTurn = MathUtils.HALF_PI - Math.acos((delta / (turnRadius * 2)).toDouble()).toFloat()
        val maxAngle = (maxTurn * 1.05F)

        if (angle > maxAngle) {
            angle = maxAngle
        }
        if (angle < -maxAngle) {
            angle = -maxAngle
        }

        // If the head segment already bends 0.785 rad (45°) or more against the neck, the head
        // does not turn this tick.
        if (segments.size > 2) {

            val vHead = Splines.subtract(segments[0], segments[1])
            val vNeck = Splines.subtract(segments[1], segments[2])
            val angleHead = Splines.angle(vHead, vNeck)
            if (angleHead >= 0.7853982f) {
                angle = 0f
            }
        }
        moveVector = Splines.rotate(moveVector, angle)
        // delta acts here as a distance along the direction, not as a time.
        segments[0] = Splines.add(segments[0], Splines.setLength(moveVector, delta))
    }


    /**
     * Pulls the tail forward by distance, adjusted so the path length approaches targetLength.
     * Example, long path: length 110, target 100, distance 3 gives 3 + min(10, 3) = 6. Example,
     * short path: length 95 with distance 3 gives 3 − 5 < 0, so the tail stays put and the snake
     * grows. The path needs at least two points. The length is measured on segments, which is the
     * same list as path when called from update.
     */
    private fun moveSegments(path: ArrayList<Vector3>, distance: Float, ignoreTarget: Boolean = false) {
        var distance = distance
        if (!ignoreTarget) {
            val length = Splines.pathLength(segments)
            smoothedLength = lerp(smoothedLength, length, 0.05f)
            if (length < targetLength) {
                distance -= targetLength - length
                if (distance < 0) {
                    return
                }
            } else if (length > targetLength) {
                val excess = length - targetLength
                distance += Math.min(excess, distance)
            }
        }

        val tailIndex = path.size - 1
        val tail = path[tailIndex]
        val nextTail = path[tailIndex - 1]
        val segmentLength = Splines.distance(tail, nextTail)
        if (distance > segmentLength) {
            // When the pull is longer than the last segment, the tail point is dropped and the
            // rest is applied to the new tail. ignoreTarget stops the length adjustment from being
            // applied twice. With only two points left, nothing moves.
            if (path.size > 2) {
                path.removeLast()
                moveSegments(path, distance - segmentLength, ignoreTarget = true)
            }
        } else {
            // Slides the tail point toward its neighbour by distance, which never exceeds the gap
            // between them.
            val newTailSegment = Splines.subtract(path[tailIndex - 1], path[tailIndex])
            val step = Splines.setLength(newTailSegment, distance)
            path[tailIndex] = Splines.add(
                    path[tailIndex],
                    step
            )
        }
    }


    /* ------------------------- network ------------------------------ */


    fun addSyncPoint(syncPoint: Vector3) {
        // The server's newest point goes in front of serverSegments. The local head is then
        // duplicated at the front, so local index i+1 keeps lining up with server index i in
        // followServer.
        val localPath = segments
        serverSegments.prependAll(syncPoint)

        // keep at most 8 server points
        if (serverSegments.size > 8) {
            // Deletes from the end down to index 8, leaving indices 0..7.
            for (i in serverSegments.size - 1 downTo 8) {
                serverSegments.removeAt(i)
            }
        }
        localPath.prependAll(Splines.copy(localPath[0]))
    }


    /**
     * Moves local point i+1 15% of the way toward server point i. The last local point is never
     * chased. Example: 5 local points and 8 server points give chaseCount 3, moving local 1..3.
     * The head gets the same shift as point 1, so it keeps its lead over the body.
     */
    private fun followServer() {
        val path = serverSegments
        val localPath = segments

        val chaseCount = Math.min(path.size, localPath.size - 2)
        for (i in 0 until chaseCount) {
            val chaser = localPath[i + 1]
            val target = path[i]
            val lerpValue = 0.150F
            val lerped = Splines.lerp(chaser, target, lerpValue)
            if (i == 0) {
                var shift = Splines.subtract(lerped, chaser)
                localPath[0] = Splines.add(localPath[0], shift)
            }
            localPath[i + 1] = lerped
        }
    }


    // -------------------- sprites -------------------- //

    private fun createSprites() {
        // Builds body with a group for balls and a group for the two eyes. The eyes start at 4×4
        // at the origin until placeEyes sizes them. No balls exist yet: adjustBallCount creates
        // them in updateFrame.
        createTime = context.game.scene.startTime
        val node = Node()

        val segs = Node()
        node.addChild(segs)
        segmentGroup = segs

        val eyeGroup = Node()
        node.addChild(eyeGroup)
        this.eyeGroup = eyeGroup


        // create visor eye sprites
        val leftEye = SpriteNode(skin.visorTexture)
        leftEye.anchor.setXY(0.5f, 0.5f)
        leftEye.position.setXY(0f, 0f)
        leftEye.width = (4F)
        leftEye.height = (4F)
        eyeGroup.addChild(leftEye)
        this.leftEye = leftEye


        val rightEye = SpriteNode(skin.visorTexture)
        rightEye.anchor.setXY(0.5f, 0.5f)
        rightEye.position.setXY(0f, 0f)
        rightEye.width = (4F)
        rightEye.height = (4F)
        eyeGroup.addChild(rightEye)
        this.rightEye = rightEye

        // create label
        if (player.isInfoLoaded) {
            addNickLabel(node, player)
        }

        this.body = node
        sprites = ArrayList()
        val hud = context.game.scene.hud!!
        hud.addChild(node)
    }


    /**
     * Text is "label [sequence]". Locked players get a bold font and a different fill colour. Both
     * versions are centred on their anchor.
     */
    private fun addNickLabel(parent: Node, player: SnakeGame) {
        val text = "${player.label} [${player.sequence}]"
        val label: TextNode
        if (player.isLocked) {
            label = UiFactory.text(text) {
                this.font = "bold 15px Arial"
                fill = 16766976
                align = "center"
            }
            label.anchor = Vector3(0.5f, 0.5f)
        } else {
            label = UiFactory.text(text) {
                this.font = "15px Arial"
                fill = 16777215
                align = "center"
            }
            label.anchor = Vector3(0.5f, 0.5f)
        }
        label.visible = true
        parent.addChild(label)
        nickLabel = label
    }


    /**
     * Each eye sits 0.27·ballSize from the head, along the move direction turned ±0.8796 rad.
     * Example: ballSize 30 gives an offset of 8.1 and an eye size of 12. The image is reassigned
     * every frame, so skin changes show up.
     */
    private fun placeEyes() {
        val head = segments[0]

        // non-straight eyes
        val size = ballSize
        val eyeSize = size * 0.4f
        val eyeOffsetLen = size * (0.27f)
        val angle = moveAngle

        val rollOut = 0.87964594f
        val rollIn = -0.87964594f

        val eyeOffset = Splines.setLength(moveVector, eyeOffsetLen)
        val leftEyeNorm = Splines.rotate(eyeOffset, rollOut)
        val rightEyeNorm = Splines.rotate(eyeOffset, rollIn)

        leftEye!!.let {
            it.position.setXY(head.x + leftEyeNorm.x, head.y + leftEyeNorm.y)
            it.width = (eyeSize)
            it.height = (eyeSize)
            it.rotation = angle
            it.image = skin.visorTexture
        }

        rightEye!!.let {
            it.position.setXY(head.x + rightEyeNorm.x, head.y + rightEyeNorm.y)
            it.width = (eyeSize)
            it.height = (eyeSize)
            it.rotation = angle
            it.image = skin.visorTexture
        }

    }


    // used to debug synced object via log statements
    private fun createSyncToken(): Any {
        return Any()
    }


    /**
     * A missing label is created once info loads. If none exists 1000 time units after creation,
     * label handling stops for good.
     */
    private fun updateNick() {
        if (nickLabel == null && player.isInfoLoaded) {
            addNickLabel(body!!, player)
        }
        if (nickLabel == null && context.game.scene.startTime - createTime > 1000) {
            Util.logInfo("fail get nick name to draw, %s player, %s period", player.playerId, context.game.scene.startTime - createTime)
            nickVisible = false
        }



        nickLabel?.let { nick ->
            val head = segments[0]

            val scale = context.game.scene.scale
            val alpha = nick.alpha
            // The label sits ballSize above the head. Scaling by 1/scale keeps its on-screen size
            // constant when the scene zooms.
            nick.position.setXY(head.x, head.y + ballSize)
            nick.scale.setXY(1 / scale, 1 / scale)

            val newAlpha: Float
            // Only the local player's own label fades, by 0.01 alpha per frame, starting 10000
            // units after creation.
            if (player.playerId == context.game.playerId &&
                    context.game.scene.startTime - createTime > 10000 &&
                    nick.alpha > 0
            ) {
                newAlpha = alpha - 0.01f
            } else {
                newAlpha = alpha
            }
            // Flash type 6 hides the label (alpha 0).
            nick.alpha = (if (flashType == 6) 0f else newAlpha)
        }
    }

    /**
     * Types 1–2 start the highlight wave, 3–4 stripes and 5–6 the flash overlay. Repeating a type
     * restarts its timer at 0, and any other value is ignored.
     */
    fun setHighlight(type: Int) {
        if (type == 1 || type == 2) {
            highlightTimer = 0f
            highlightType = type
        }
        if (type == 3 || type == 4) {
            stripeTimer = 0f
            stripeType = type
        }
        if (type == 5 || type == 6) {
            flashTimer = 0f
            flashType = type
        }
    }


    /**
     * Acts only when type matches the running effect. A stripe keeps its type while its timer is
     * null, so isStripe returns false. Highlights are not cleared here; they end when their timer
     * passes the ball count.
     */
    fun clearEffect(type: Int) {
        if ((type == 3 || type == 4) && type == stripeType) {
            stripeTimer = null
        }
        if ((type == 5 || type == 6) && type == flashType) {
            // The timer restarts at 0 with no type, so updateFlashOverlay removes each ball's overlay in
            // a sweep from the head as the timer grows.
            flashTimer = 0f
            flashType = null
        }
    }


    // --------------------  update() loops ------------------

    private fun getSizeFactor(i: Int): Float {
        // The ball at floor(highlightTimer) grows to 1.3 (1.4 for type 2). Balls one away grow to
        // 1.2 (1.3) and balls two away to 1.1 (1.15). At +0.5 per frame, the bump moves one ball
        // every two frames toward the tail.
        var factor = 1.0f
        highlightTimer?.let {
            val max = highlightType == 2
            val timer = MathUtils.floor(it)
            val distance = Math.abs(i - timer)
            when (distance) {
                0 -> {
                    factor = if (max) {
                        1.4f
                    } else {
                        1.3f
                    }
                }
                1 -> {
                    factor = if (max) {
                        1.3f
                    } else {
                        1.2f
                    }
                }

                2 -> {
                    if (max) {
                        factor = 1.15f
                    } else {
                        factor = 1.1f
                    }
                }
            }
        }
        return factor
    }

    /**
     * Marks balls whose offset from round(timer) falls at 0, 2 or 4 within each period. Type 4
     * also adds offsets 6 and 8 with period 37. Example, type 3 with timer 10: balls 10, 12, 14,
     * 60, 62 and 64 are striped.
     */
    private fun isStripe(ballIndex: Int): Boolean {
        stripeTimer?.let { timer ->
            var offset = ballIndex - MathUtils.round(timer)
            val period = when (stripeType) {
                4 -> 37
                else -> 50
            }
            if (offset % period == 0) {
                return true
            }

            if ((offset - 2) % period == 0) {
                return true
            }

            if ((offset - 4) % period == 0) {
                return true
            }

            if (stripeType == 4) {
                if ((offset - 6) % period == 0) {
                    return true
                }
                // scnd set of stripes
                offset -= 8
                if (offset % period == 0) {
                    return true
                }
            }

        }
        return false
    }

    /**
     * Balls at index ≤ floor(flashTimer) get the overlay while a flash is active, or lose it once
     * flashType is null. Balls further on keep their current normal. The returned overlay replaces
     * the base image in placeBalls.
     */
    private fun updateFlashOverlay(i: Int, ball: SpriteNode): TintedImage? {
        val flash = flashType
        val flashGold = flashType == 6
        var overlay: TintedImage? = null
        val timer = MathUtils.floor(flashTimer ?: 0f) - i
        if (timer >= 0 && flash != null) {
            overlay = if (flashGold) skin.maskedGoldTexture else skin.maskedTexture
            ball.normal = overlay
        } else if (timer >= 0 && flash == null) {
            ball.normal = null
        } else {
            overlay = ball.normal
        }
        return overlay
    }

    /**
     * sprites must hold at least as many balls as segments, which adjustBallCount ensures. Points
     * outside the scene disable their ball. Each ball is 1.3·ballSize, times the highlight factor.
     */
    private fun placeBalls(segments: List<Vector3>) {
        val size = ballSize
        val balls = sprites
        val reverse = player.isLocked
        for (i in 0 until segments.size) {
            val ball = balls[i]
            val point = segments[i]

            if (!context.game.scene.containsPoint(point, size)) {
                ball.enabled = false
            } else {
                if (!ball.enabled) {
                    ball.enabled = true
                }
            }

            // Rotation faces away from the previous point. For the head, the reversed move vector
            // makes the head face along moveVector.
            val distanceVec = when {
                i > 0 -> {
                    val previous = segments[i - 1]
                    Splines.subtract(point, previous)
                }
                else -> {
                    // head: opposite of the move direction
                    Splines.scale(moveVector, -1.0f)
                }
            }
            val scaledSize = size * getSizeFactor(i)

            ball.position.setXY(point.x, point.y)
            ball.width = ((scaledSize * 1.3f))
            ball.height = ((scaledSize * 1.3f))
            ball.rotation = (MathUtils.atan2(-distanceVec.y, -distanceVec.x))

            // striped?
            var reversed = reverse
            // Locked players use texture variant 1, and a stripe flips the variant.
            if (isStripe(i)) {
                reversed = ! reversed
            }
            val texture = skin.getTexture(i, if (reversed) 1 else 0)
            ball.image = texture

            val finalTexture = updateFlashOverlay(i, ball) ?: texture
            if (finalTexture != ball.image) {
                ball.image = (finalTexture)
            }
        }
    }

    private fun adjustBallCount(target: Int) {
        var created = sprites.size
        val reverseTex = player.isLocked
        if (created < target) {
            // New balls inherit the previous ball's overlay, so a running flash covers them too.
            // Ball 0 takes the overlay when flashType is set. Each ball is inserted at position 0
            // of segmentGroup.
            for (i in created..(target - 1)) {
                val texture = skin.getTexture(i, if (reverseTex) 1 else 0)
                val ball = SpriteNode(texture)
                ball.image = texture
                val sibling = if (i > 0) sprites[i - 1] else null
                if (i == 0) {
                    if ((flashType ?: 0) > 0) {
                        ball.normal = (if (flashType == 6) skin.maskedGoldTexture else skin.maskedTexture)
                    }
                } else {
                    ball.normal = (sibling?.normal)
                }
                ball.anchor.setXY(0.5f, 0.5f)
                sprites.add(ball)
                segmentGroup!!.addChild(ball, 0)
            }
        } else if (created > target) {
            // Surplus balls are detached from the group, then dropped from the list from the end
            // down to target.
            for (i in target..(created - 1)) {
                val ball = sprites[i]
                segmentGroup!!.removeChild(ball)
                ball.clearChildren()
            }
            // delete extra
            for (i in sprites.size - 1 downTo target) {
                sprites.removeAt(i)
            }
        }
    }



    fun updateFrame() {

        val quality = 3
        val balls = ballCount
        // Samples the spline at three times the ball count, then resamples to exactly ballCount
        // evenly spaced points. If that count isn't met, the whole frame is skipped, timers
        // included.
        val spline = Splines.sampleSpline(segments, balls * quality)
        val resampled = Splines.resampleEvenly(spline, balls)
        if (resampled.size != balls) {
            Util.logInfo("fail spline length! %s balls, %s spline", balls, resampled.size, createSyncToken())
            return
        }
        if (player.state == 2) {
            // Example: 30 ticks give alpha 0.8, and 6 ticks give 0.
            this.body!!.alpha = (player.countdownTicks / 30f - 0.2f)
        }

        if (player.isLocked) {
            tailWobble -= 0.7f
        }
        // Sprites must be resized before placeBalls indexes them.
        adjustBallCount(balls)
        placeBalls(resampled)
        placeEyes()
        if (nickVisible) {
            updateNick()
        }

        highlightTimer?.let {
            highlightTimer = it + 0.5f
            if (highlightTimer!! > sprites.size) {
                highlightTimer = null
            }
        }

        stripeTimer?.let {
            stripeTimer = it + 0.5f
        }
        flashTimer?.let {
            flashTimer = it + 1
            // The flash sweep ends one frame after it passes the tail.
            if (flashTimer!! > sprites.size) {
                flashTimer = null
            }
        }

    }


}
