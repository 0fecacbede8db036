/*
 * Runs the client side of a game session over a websocket. It builds a wss URL from the host, path
 * and URL-encoded query parameters, opens the socket and sends an empty ping every 2000 ms. Each
 * incoming binary frame is timed against the previous one and decoded into a list of typed
 * messages. Each message is dispatched by its numeric type to a handler that updates the shared
 * GameSession, its players, items or quest callbacks taken from the GameContext. Failures and
 * server errors only set errorCode; onClosing turns that code into a logged error text, or closes
 * the session when the code is 0.
 */
package io.solsavex.app.game

import com.badlogic.gdx.utils.IntMap
import io.solsavex.app.ball.Food
import io.solsavex.app.ball.FrameStats
import io.solsavex.app.ball.ItemList
import io.solsavex.app.ball.KillEffect
import io.solsavex.app.ball.SnakeGame
import io.solsavex.app.cache.GameContext
import io.solsavex.app.cache.Log
import io.solsavex.app.cache.Params
import io.solsavex.app.cache.joinChars
import io.solsavex.app.cache.urlEncode
import io.solsavex.app.cache.Util
import io.solsavex.app.game.events.EventCallbacks
import io.solsavex.app.geometry.Vector3
import io.solsavex.app.protocol.BinaryMessage
import io.solsavex.app.protocol.ConnectionException
import io.solsavex.app.protocol.Cost
import io.solsavex.app.protocol.Event
import io.solsavex.app.protocol.EatLootMessage
import io.solsavex.app.protocol.EatMessage
import io.solsavex.app.protocol.Extent
import io.solsavex.app.protocol.FoodBatch
import io.solsavex.app.protocol.GridCell
import io.solsavex.app.protocol.GameStart
import io.solsavex.app.protocol.Health
import io.solsavex.app.protocol.Impulse
import io.solsavex.app.protocol.LootBatch
import io.solsavex.app.protocol.Loot
import io.solsavex.app.protocol.MinimapMessage
import io.solsavex.app.protocol.PacketWriter
import io.solsavex.app.protocol.Placement
import io.solsavex.app.protocol.PlayerInfo
import io.solsavex.app.protocol.Point
import io.solsavex.app.protocol.ScoresMessage
import io.solsavex.app.protocol.ServerMessage
import io.solsavex.app.protocol.Score
import io.solsavex.app.protocol.SetupQuestMessage
import io.solsavex.app.protocol.Span
import io.solsavex.app.protocol.Stock
import io.solsavex.app.protocol.StartBoosterMessage
import io.solsavex.app.protocol.Ticket
import io.solsavex.app.protocol.Tick
import io.solsavex.app.protocol.Turn
import io.solsavex.app.protocol.WebSocketClient
import io.solsavex.app.protocol.Waypoint
import java.util.ArrayList
import java.util.Date

/**
 * Constructing it registers the instance as context.client and connects at once, so socket
 * callbacks may arrive any time after the constructor returns.
 */
class GameClient(
            private val context: GameContext,
            private val server: String,
            name: String,
            params: Map<String, String>) {
    /**
     * Read from the context on first access rather than at construction, so the context only needs
     * to hold these once handlers start running.
     */
    private val game : GameSession by lazy { context.game }
    private val gameboosters : ItemList by lazy { context.gameboosters }
    private val inGameTasks : EventCallbacks by lazy { context.questCallbacks }
    /**
     * Wall-clock time in ms of the last received frame; handleMessages uses the gap to it as the
     * frame time.
     */
    private var lastTickTime = Date().time
    private var pingTimerId = 0
    /**
     * 0 means no error. Server error messages set it to the server's code, socket or handler
     * failures set it to 3, and onClosing sets it to 4 when the session is in state 2; onClosing
     * reads it to pick the error text.
     */
    private var errorCode = 0
    /**
     * Set only in connect; if the WebSocketClient constructor threw, send and closeSocket fail on
     * this uninitialized property.
     */
    lateinit var socket: WebSocketClient
    private var frameCount = 0
    // pairs of (upper bound of the frame time slack, number of hits)
    private val frameTimeBuckets = arrayListOf(intArrayOf(2, 0), intArrayOf(4, 0), intArrayOf(8, 0),
        intArrayOf(16, 0), intArrayOf(32, 0), intArrayOf(64, 0), intArrayOf(128, 0), intArrayOf(256, 0))
    /**
     * Player info keyed by player id; getUserInfo fills it with placeholders and handleUserInfo
     * completes them in place.
     */
    private val userInfoCache = IntMap<PlayerInfo>()

    init {
        this.context.client = this
        this.lastTickTime = Date().time
        this.connect(this.server, name, params)
    }

    fun getLastTickTime(): Long {
        return this.lastTickTime
    }

    private fun connect(host: String, path: String, params: Map<String, String>) {
        Util.logPrint("try connect to \"%s\"", host)
        val paramsList = ArrayList<String>()
        // Each key comes from the map's own key set, so the lookup finds a value; pairs appear in
        // the map's key order.
        params.keys.forEach { key -> paramsList.add(key + "=" + urlEncode(params[key]!!)) }
        val url = "wss://" + host + "/" + path + "?" + paramsList.joinChars('&')

        try {
            // If construction throws, socket stays unset and no callbacks or ping timer are
            // registered.
            this.socket = WebSocketClient(url, this.context.scheduler)
            this.socket.onOpen = { this.onConnected() }
            this.socket.onClosed = { this.onClosing() }
            this.socket.onMessage = { message ->  this.handleMessages(message)}
            this.socket.onError = { error -> this.onSocketError(error) }
            // The ping repeats every 2000 ms. The id is cancelled only in onClosing, and 0
            // means nothing was scheduled.
            this.pingTimerId = this.context.scheduler.scheduleRepeating({ this.sendPing() }, 2000)
        } catch (e: Exception) {
            Util.logPrint("fail connect to \"%s\"", host)
        }

    }

    fun send(message: PacketWriter) {
        // Packets are silently dropped unless the socket is open, including pings sent before the
        // connection opens.
        if (this.socket.state == WebSocketClient.openState) {
            this.socket.send(message.buffer)
        }

    }

    /**
     * The ping carries only the end marker; FrameStats timing starts here and is stopped by
     * message type 0 in handleMessages, so together they measure the round trip.
     */
    private fun sendPing() {
        val message = PacketWriter()
        message.writeEnd()
        this.send(message)
        FrameStats.start()
    }

    private fun onConnected() {
        Log.log("game client connected")
    }

    /**
     * Runs when the socket reports it closed: it stops the ping timer and then either reports an
     * error or closes the session.
     */
    private fun onClosing() {
        Log.log("game client closing connection")
        if (this.pingTimerId != 0) {
            this.context.scheduler.cancelDelayed(this.pingTimerId)
        }

        // A close while the session is in state 2 is reported as code 4, replacing any earlier
        // code.
        if (this.game.state == 2) {
            this.errorCode = 4
        }

        // Codes 1 to 4 each select their own text, and any other nonzero code keeps the generic
        // "Ошибка!". Only a close with code 0 calls game.close.
        if (this.errorCode > 0) {
            var errMsg = if (this.errorCode == 1) "Комната переполнена!" else "Ошибка!"
            errMsg = if (this.errorCode == 2) "Нельзя использовать матные слова в нике!" else errMsg
            errMsg = if (this.errorCode == 3) "Ошибка соединения!<br> Мы уже занимаемся этой проблемой.<br> Попробуйте поиграть позже." else errMsg
            errMsg = if (this.errorCode == 4) "Соединение оборвалось!<br> Попробуйте поиграть в другой комнате." else errMsg
            Util.logPrint("game client close error: %s", this.errorCode)
            Util.logType("game.error", Params("errMsg" to errMsg))
        } else {
            this.game.close()
        }

    }

    /**
     * Records the slack between a 15 fps frame budget and the measured gap, counting it in the
     * first bucket whose bound is not below it. For example, a 60 ms gap gives a delta of about
     * 6.67 and lands in the bound-8 bucket; a 100 ms gap gives about -33.3 and lands in the
     * bound-2 bucket.
     */
    private fun recordFrameTime(frameTime: Long) {
        this.frameCount++
        val delta = 1000f / 15 - frameTime
        var i = 0
        while (i <= this.frameTimeBuckets.size - 1) {
            // the last bucket takes everything above the previous bounds
            if (delta <= this.frameTimeBuckets[i][0] || i >= this.frameTimeBuckets.size - 1) {
                this.frameTimeBuckets[i][1]++
                break
            }
            ++i
        }

        this.context.settings.onFrame()
    }

    /**
     * Timing is recorded once per received frame, not once per message, and before any handler
     * runs.
     */
    private fun handleMessages(message: BinaryMessage) {
        val messages = ServerMessage.decode(this.context, message.data)
        val time = Date().time
        this.recordFrameTime(time - this.lastTickTime)
        this.lastTickTime = time

        // A failing handler, including a failed cast, abandons the rest of the frame's messages,
        // sets code 3 and closes the socket.
        try {
            messages.forEach { msg ->
                when (msg.type) {
                    // Type 0 answers the ping. Types not listed here are ignored without error.
                    0 -> FrameStats.stop()
                    1 -> this.handleGameStart(msg.data as GameStart)
                    2 -> this.handleNewPlayer(msg.data as Turn)
                    4 -> this.handleStatus(msg.data as Extent)
                    5 -> this.handleMinimap(msg.data as MinimapMessage)
                    6 -> this.handleScores(msg.data as ScoresMessage)
                    7 -> this.handleError(msg.data as Tick)
                    10 -> this.handlePlayerAdded(msg.data as Turn)
                    11 -> this.handleHidePlayer(msg.data as Health)
                    12 -> this.handleHideQuad(msg.data as Score)
                    21 -> this.handleDie(msg.data as Point)
                    22 -> this.handleEat(msg.data as EatMessage)
                    23 -> this.handleAddFood(msg.data as Placement)
                    24 -> this.handleStartSprint(msg.data as Span)
                    25 -> this.handleStopSprint(msg.data as Stock)
                    26 -> this.handleGameOver(msg.data as Event)
                    27 -> this.handleRevealLootItem(msg.data as Loot)
                    28 -> this.handleEatLoot(msg.data as EatLootMessage)
                    30 -> this.handleRevealFood(msg.data as FoodBatch)
                    31 -> this.handleUserInfo(msg.data as PlayerInfo)
                    32 -> this.handleMoveCursor(msg.data as Impulse)
                    33 -> this.handleMoveSync(msg.data as Waypoint)
                    34 -> this.handleRevealLoot(msg.data as LootBatch)
                    40 -> this.handleStartBooster(msg.data as StartBoosterMessage)
                    41 -> this.handleStopBooster(msg.data as GridCell)
                    // Because of type erasure, only the outer List type is checked here; the
                    // element type is not checked by this cast.
                    42 -> this.handlePoints(msg.data as List<Vector3>)
                    50 -> this.handleSetupQuest(msg.data as SetupQuestMessage)
                    51 -> this.handleQuestUpdate(msg.data as Cost)
                    52 -> this.handleQuestDone(msg.data as Ticket)
                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
            Util.logError("fail execute gameclient commands: ", e)
            Log.logException(e)
            this.errorCode = 3
            this.closeSocket()
        }
    }

    /**
     * Socket errors are not reported directly; they set code 3 and close the socket, leaving the
     * report to onClosing.
     */
    private fun onSocketError(error: ConnectionException) {
        Util.logPrint("game client websocket error")
        this.errorCode = 3
        this.closeSocket()
    }

    private fun closeSocket() {
        this.socket.close()
    }

    /**
     * The first lookup of an id sends the id to the server and caches a placeholder: empty name,
     * skin 1 and a 200 ms one-shot timer that only logs. Later lookups return that same object,
     * with no new request, and it gains the real values when handleUserInfo runs.
     */
    fun getUserInfo(id: Int): PlayerInfo {
        if (this.userInfoCache.get(id) != null) {
            return this.userInfoCache.get(id)
        } else {
            val message = PacketWriter()
            message.writeInt(id)
            this.send(message)
            val timeoutId = this.context.scheduler.scheduleOnce({
                Util.logInfo("fail get user info for %s player in 200ms", id)
            }, 200)
            // placeholder until the server answers with the real info
            val info = PlayerInfo(name = "", premium = false, skinId = 1, timeoutId = timeoutId)
            this.userInfoCache.put(id, info)
            return info
        }
    }

    private fun handleGameStart(msg: GameStart) {
        this.game.startGame(msg)
    }

    private fun handleNewPlayer(message: Turn) {
        this.game.handleTurn(message)
    }

    /**
     * Expects getUserInfo to have cached an entry for info.id. A non-null timeoutId marks a
     * placeholder still waiting for data, so a second reply for the same id only logs.
     */
    private fun handleUserInfo(info: PlayerInfo) {
        val cached = this.userInfoCache.get(info.id)

        if (cached.timeoutId != null) {
            cached.name = info.name
            cached.skinId = info.skinId
            cached.premium = info.premium
            this.context.scheduler.cancelRepeating(cached.timeoutId!!)
            cached.timeoutId = null
        } else {
            Util.logInfo("fail on user info - get double on %s player", info.id)
        }

        // The player entity is updated even for a repeated reply. Scores are then refreshed so
        // that the loaded names appear.
        val player = this.game.findPlayer(info.id)
        if (player != null) {
            player.isInfoLoaded = true
            player.label = info.name
            player.skinId = info.skinId
            player.isLocked = info.premium
        }

        this.game.updateScores()
    }

    private fun handleMoveCursor(message: Impulse) {
        val player = this.game.findPlayer(message.playerId)
        if (player != null) {
            player.moveCursor(message.angle)
        }

    }

    private fun handleMoveSync(message: Waypoint) {
        val player = this.game.findPlayer(message.id)
        if (player != null) {
            player.snake.addSyncPoint(message.point)
        }

    }

    /**
     * The countdown starts only once per death. The killer is looked up only to log when the local
     * snake's killer is not a known player.
     */
    private fun handleDie(message: Point) {
        val player = this.game.findPlayer(message.playerId)
        val killer = this.game.findPlayer(message.killerId)
        // state 2: the snake is already dead
        if (player != null && player.state != 2) {
            player.beginCountdown()
        } else {
            Util.logInfo("fail die player %s", message.playerId)
        }

        if (player != null && player.playerId == this.game.playerId && killer == null) {
            Util.logInfo("unseen killer of my snake! %s me, %s killer", message.playerId, message.killerId)
        }

    }

    private fun handleGameOver(message: Event) {
        this.game.onGameOver(message)
    }

    /**
     * An existing entity with the same id is restarted in place. Otherwise a new SnakeGame is
     * created and added to the scene, so each id has at most one entity from this path.
     */
    private fun handlePlayerAdded(message: Turn) {
        var player = this.game.findPlayer(message.playerId)
        if (player != null) {
            player.restart(message)
        } else {
            player = SnakeGame(this.context, message)
            this.game.scene.entities.add(player)
        }

    }

    /**
     * The created Food is not kept here; it receives the context and a negative value drawn from
     * Util.randomInt(0, 12).
     */
    private fun handleAddFood(message: Placement) {
        Food(this.context, message, -Util.randomInt(0, 12).toLong())
    }

    /**
     * The quadrant id selects the item container that holds that quadrant's food.
     */
    private fun handleRevealFood(message: FoodBatch) {
        this.context.sessionConfig.getItems()[message.quadrantId].syncFoods(message.foods)
    }

    private fun handleRevealLoot(message: LootBatch) {
        this.context.sessionConfig.getItems()[message.quadrantId].syncLoots(message.loots)
    }

    /**
     * The food is eaten even when the eater is unknown, in which case a null snake is passed. The
     * length update needs a found player.
     */
    private fun handleEat(message: EatMessage) {
        val food = this.context.itemStore.getItem(this.context, message.foodId)
        val player = this.game.findPlayer(message.playerId)
        if (food != null) {
            food.eat(player?.snake)
        }

        if (player != null) {
            player.onLengthChanged(message.length.toFloat())
        } else {
            Util.logInfo("fail find player what eated food %s", message.playerId)
        }

    }

    private fun handleHideQuad(message: Score) {
        this.context.sessionConfig.getItems()[message.quadrantId].hideBody()
    }

    private fun handleHidePlayer(message: Health) {
        val player = this.game.findPlayer(message.playerId)
        if (player != null) {
            player.freeze()
        } else {
            Util.logInfo("fail hide player %s", message.playerId)
        }

    }

    private fun handleStartSprint(message: Span) {
        val player = this.game.findPlayer(message.playerId)
        if (player != null) {
            player.isSprinting = true
            player.onLengthChanged(message.length.toFloat())
        }

    }

    private fun handleStopSprint(message: Stock) {
        val player = this.game.findPlayer(message.playerId)
        if (player != null) {
            player.isSprinting = false
        }

    }

    /**
     * Trims the scores list to the reported player count, capped at 10. For example, 15 entries
     * with playerCount 7 drop indices 14 down to 7, leaving 7 entries. A list already at or below
     * the limit gives an empty range and is left unchanged.
     */
    private fun handleStatus(status: Extent) {
        val list = this.game.scoresMessages
        val min = Math.min(10, status.playerCount)

        // drop entries beyond the reported count, keeping at most 10
        for (i in list.size - 1 downTo min) {
            list.removeAt(i)
        }

        this.game.setStatus(status)
        Util.logType("game.statusUpdate", Params("data" to status))
    }

    private fun handleScores(message: ScoresMessage) {
        this.game.updateScores(message)
    }

    private fun handleMinimap(message: MinimapMessage) {
        // Throws if the session has no minimap yet; handleMessages turns that into code 3.
        this.game.minimap!!.setSectorPoints(message.sector, message.markers)
    }

    /**
     * Only stores the code. The text is chosen in onClosing, where a close in session state 2
     * replaces this code with 4.
     */
    private fun handleError(message: Tick) {
        this.errorCode = message.errorCode
        Util.logType("game.error", Params("errCode" to message.errorCode))
    }

    private fun handleRevealLootItem(message: Loot) {
        KillEffect(this.context, message, -Util.randomInt(0, 12).toLong())
    }

    /**
     * The loot is started toward the eater's snake, or toward null when the eater is unknown.
     * isMine compares the eater with the local player id.
     */
    private fun handleEatLoot(message: EatLootMessage) {
        val loot = this.context.entities.findById(this.context, message.lootId)
        val isMine = message.playerId == this.game.playerId
        if (loot != null) {
            if (this.game.findPlayer(message.playerId) == null) {
                loot.start(null, isMine)
            } else {
                loot.start(this.game.findPlayer(message.playerId)!!.snake, isMine)
            }
        } else {
            Util.logInfo("fail find loot for eat %s", message.lootId)
        }

        // type 1 is a coin
        if (isMine && message.type == 1) {
            Util.logType("game.coinEated")
            this.context.game.addScore()
        }

    }

    /**
     * The booster effect goes on the player entity if it is known. The local player's booster slot
     * is updated even when its entity is missing.
     */
    private fun handleStartBooster(message: StartBoosterMessage) {
        val player = this.game.findPlayer(message.playerId)
        if (player != null) {
            player.startBooster(message.booster)
        }

        if (message.playerId == this.game.playerId) {
            this.gameboosters.onEvent(message.slot, message.duration, message.remaining)
        }

    }

    private fun handleStopBooster(message: GridCell) {
        val player = this.game.findPlayer(message.playerId)
        if (player != null) {
            player.stopBooster(message.booster)
        }

    }

    private fun handlePoints(list: List<Vector3>) {
        this.game.setPoints(list)
    }

    /**
     * Quest messages are forwarded to the context's quest callbacks: setup calls onEnter, updates
     * call onUpdate with the price, and completion calls onExit with the status.
     */
    private fun handleSetupQuest(message: SetupQuestMessage) {
        Util.logPrint("setup quest with %s type, %s progress, %s timeout, %s id", message.type, message.progress, message.timeout, message.id)
        this.inGameTasks.onEnter(message)
    }

    private fun handleQuestUpdate(message: Cost) {
        this.inGameTasks.onUpdate(message.price)
    }

    private fun handleQuestDone(message: Ticket) {
        Util.logPrint("set quest status %s", message.status)
        this.inGameTasks.onExit(message.status)
    }
}
