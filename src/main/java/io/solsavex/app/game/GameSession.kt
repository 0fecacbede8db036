/*
 * Runs one client-side round as a state machine over PENDING, STARTED, READY, GAME_OVER and
 * CLOSED, and registers itself as context.game on construction. startGame builds the board,
 * minimap, circle effect and quadrant grid. handleTurn then binds the local snake and starts the
 * per-frame onTick timer, and 500 ms later a 15 ms effect timer. onTick steps and draws the scene
 * only in READY or GAME_OVER, so startGame and handleTurn must run first. Score, place and coin
 * counts live in an immutable GameMetrics that is replaced through copy on every change.
 */
package io.solsavex.app.game

import io.solsavex.app.GameMetrics
import io.solsavex.app.Player
import io.solsavex.app.ball.Board
import io.solsavex.app.ball.CircleEffect
import io.solsavex.app.ball.FrameStats
import io.solsavex.app.ball.Minimap
import io.solsavex.app.ball.SnakeGame
import io.solsavex.app.ball.Quadrant
import io.solsavex.app.cache.AppendingList
import io.solsavex.app.cache.Util
import io.solsavex.app.cache.EventHandler
import io.solsavex.app.cache.FrameTimer
import io.solsavex.app.cache.GameContext
import io.solsavex.app.cache.TaskScheduler
import io.solsavex.app.cache.Log
import io.solsavex.app.cache.Params
import io.solsavex.app.cache.Settings
import io.solsavex.app.cache.toInt
import io.solsavex.app.geometry.Vector3
import io.solsavex.app.protocol.Event
import io.solsavex.app.protocol.Extent
import io.solsavex.app.protocol.GameStart
import io.solsavex.app.protocol.ScoresMessage
import io.solsavex.app.protocol.Turn
import io.solsavex.app.ui.SceneRenderer
import java.util.Date

class GameSession constructor(private val context: GameContext) {

    /**
     * Time in ms of the last non-null points. setPoints uses it to keep stale points for up to
     * 1000 ms.
     */
    private var lastMessageTime: Long = 0
    /**
     * Read from the context on first use, not during construction.
     */
    private val executor: TaskScheduler by lazy { context.scheduler }
    lateinit var scene: Board
    private lateinit var renderer: SceneRenderer
    var viewportWidth = 0
        private set
    var viewportHeight = 0
        private set
    var maxScore = 0
        private set
    var minimap: Minimap? = null
        private set
    var playerId: Int? = null
        private set
    var player: SnakeGame? = null
        private set
    private var reloadOnClose: Boolean = false
    /**
     * Applied to the player on each tick while nonzero; 0 means no turn.
     */
    private var pendingTurn = 0f
    private var pendingPoints: List<Vector3>? = null
    var state = PENDING
        private set
    private var gameOverEvent: Event? = null
    private var frameTimer: FrameTimer? = null
    private var tickTimer: FrameTimer? = null
    private var circleEffect: CircleEffect? = null
    val players = ArrayList<Player>()
    var gameMetrics = GameMetrics(0, 0, 0, 0)
        private set
    var scale = 1f
        private set
    private val settings = Settings()
    private val eventHandler = EventHandler()
    val scoresMessages: ArrayList<ScoresMessage?> = AppendingList<ScoresMessage?>()

    init {
        // Registering first lets objects built on this context, such as GameStateObserver, reach
        // the session through context.game.
        context.game = this
        readLayout()
    }

    fun close() {
        Log.log("game close")
        state = CLOSED
        unbindEvents()
        frameTimer?.stop()
        tickTimer?.stop()
        Util.noop()
        Util.logType("game.close")
        if (reloadOnClose) {
            // The reload is deferred 500 ms through the scheduler; without a reload, any stored
            // game-over event is passed to the event handler instead.
            context.game.executor.scheduleOnce({ reload() }, 500)
        } else {
            gameOverEvent?.let { eventHandler.handle(it) }
        }
    }

    /**
     * Drops all items, entities and quadrants, disposes the board, minimap and circle effect, and
     * returns to PENDING so a later startGame can rebuild them. The !! assertions assume startGame
     * has already run.
     */
    private fun reload() {
        Util.logPrint("game reload")
        context.itemStore.items.clear()
        context.entities.entries.clear()
        Quadrant.clearAll(context)
        minimap!!.dispose()
        circleEffect!!.clear()
        scene.dispose()
        player = null
        playerId = null
        gameOverEvent = null
        state = PENDING
        Util.logType("game.reload")
        Util.logPrint("--- game reload --------------------")
    }

    fun startGame(data: GameStart) {
        Util.logPrint("game started")
        state = STARTED
        Util.logType("game.start")
        scene = Board(context, data.width, data.height)
        minimap = Minimap(context)
        context.textures.createBorders()
        circleEffect = CircleEffect(context)
        // Each cell spans width / cols by height / rows; for example, a 1000-wide board with 4
        // columns gives cells 250 wide.
        Quadrant.spawnGrid(context, data.cols, data.rows, data.width / data.cols, data.height / data.rows)
        settings.setSecond(data.speed)
        settings.setThird(data.speed)
    }

    fun handleTurn(info: Turn) {
        playerId = info.playerId
        val snake = SnakeGame(context, info)
        player = snake

        // The starting score is the snake's length, which also seeds maxScore.
        setScore(info.length.toFloat())
        scene.entities.add(snake)

        // The view is centred on segment 0, the snake's first segment.
        scene.setPosition(snake.snake.segments[0])
        state = READY
        // onTick runs on every frame from here on; the periodic sync only starts 500 ms later,
        // unless the game was closed in between.
        tickTimer = context.timers.schedule { this.onTick(it) }
        executor.scheduleOnce({ if (state != CLOSED) frameTimer = context.timers.scheduleEvery(15) { snake.flushEffects() } }, 500)
    }

    private fun unbindEvents() {
        Util.logPrint("game unbind events")
    }

    /**
     * The state and playerId check guards the non-null assertions below. FrameStats.tick() still
     * runs on every frame until close, whatever the state.
     */
    private fun onTick(frame: FrameTimer) {
        // The scene only advances while a round is running or has just ended.
        if ((state == READY || state == GAME_OVER) && playerId != null) {
            if (pendingTurn != 0f) player!!.turn(pendingTurn)
            scene.onTick(frame)
            minimap!!.update()
            circleEffect!!.updateVisibility()
            // The !! assumes the board has built its scene before the first tick in READY.
            renderer.render(scene.scene!!)

            settings.setFps(toInt(frame.getFps()))
            settings.reset()
        }
        FrameStats.tick()
    }

    private fun readLayout() {
        val params = Util.resolution(".Page-content")
        viewportWidth = params.width
        viewportHeight = params.height
        scale = params.scale ?: 1f
        context.renderer = SceneRenderer()
        renderer = context.renderer
    }

    fun findPlayer(id: Int): SnakeGame? {
        // The do-while visits indexes 0 through max inclusive, and the i <= max guard skips an
        // empty list. For 3 entities, max is 2, so i takes 0, 1 and 2, and the loop stops when 2
        // != 2 fails. The first match is returned.
        val max = scene.entities.size - 1
        var i = 0
        if (i <= max) do {
            if (scene.entities[i].playerId == id) {
                return scene.entities[i]
            }
        } while (i++ != max)
        return null
    }

    fun onGameOver(event: Event?) {
        // GAME_OVER keeps onTick stepping and drawing the scene, and the stored event is handed on
        // when close runs.
        state = GAME_OVER
        if (event != null) {
            gameOverEvent = event
            setScore(event.bestLength.toFloat())
            Util.logPrint("game over, player best length: " + event.bestLength + ", is new record: " + event.isNewRecord)
            Util.logType("game.gameover", Params("data" to event))
        } else {
            Util.logPrint("game over")
            Util.logType("game.gameover")
        }
    }

    fun updateScores(scoreMessage: ScoresMessage? = null) {
        // A null message means "rebuild now from whatever is stored".
        val allMessagesReceived = scoreMessage == null
        val allPlayersReceived = if (scoreMessage != null) {
            // Place is 1-based and stored at index place - 1. The list is rebuilt once the message
            // for the last slot arrives; with 10 slots, that is place 10.
            scoresMessages.set(scoreMessage.place - 1, scoreMessage)
            scoreMessage.place == scoresMessages.size
        } else {
            false
        }
        if (allMessagesReceived || allPlayersReceived) {
            players.clear()
            val max = scoresMessages.size - 1
            var i = 0
            if (i <= max) do {
                // Empty slots are skipped, so players may have fewer entries than slots.
                scoresMessages.get(i)?.let {
                    val user = context.client.getUserInfo(it.playerId)
                    players.add(Player(
                            isMe = player!!.playerId == it.playerId,
                            name = user.name,
                            score = it.score,
                            online = user.premium
                    ))
                }
            } while (i++ != max)
        }
    }

    fun setPoints(points: List<Vector3>?) {
        val now: Long = Date().time

        // Points are kept for 1000 ms after the last non-null update. With points at 5000 ms, a
        // null at 5800 keeps them, and a null at 6200 clears them.
        if (points != null) {
            lastMessageTime = now
            pendingPoints = points
            minimap?.setTrail(points)
        } else if (now > lastMessageTime + 1000) {
            pendingPoints = null
        }
    }

    fun setStatus(status: Extent) {
        gameMetrics = gameMetrics.copy(place = status.place, playerCount = status.playerCount)
    }

    fun setScore(score: Float) {
        gameMetrics = gameMetrics.copy(score = score.toInt())
        // maxScore only ever grows, even when setScore lowers the current score.
        maxScore = Math.max(maxScore, score.toInt())
    }

    fun addScore() {
        gameMetrics = gameMetrics.copy(coinsEaten = gameMetrics.coinsEaten + 1)
    }

    companion object {

        private const val PENDING = 0
        private const val STARTED = 1
        private const val READY = 2
        private const val GAME_OVER = 3
        private const val CLOSED = 4
    }
}
