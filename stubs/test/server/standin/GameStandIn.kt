// Stand-in for the game's WSS game server: a WebSocket server over TLS (handshake and frames written here) that
// plays one round per connection in the game's binary protocol: arena setup, the own snake, food and coins
// around it, one other snake that moves, user info on request, the top list and minimap, ping replies. It moves
// the own snake by the heading and boost the client sends, grows it on food, and ends the round (death, game
// over, close) when its head leaves the arena or touches the other snake.
package server.standin

import com.google.gson.JsonObject
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sin

/** [settings] is standin-data.json's "game"; a test may change a value for the rounds it starts (and put it back). */
class GameStandIn(private val api: ApiStandIn, val settings: JsonObject, port: Int) {
    private val serverSocket = StandInTls.serverContext.serverSocketFactory.createServerSocket(port, 50, InetAddress.getLoopbackAddress())
    val endpoint: String get() = "127.0.0.1:" + serverSocket.localPort
    /** Every round played here, newest last, for a test to read. */
    val rounds = CopyOnWriteArrayList<Round>()
    val online: Int get() = rounds.count { it.isOpen }
    private val ticker = Executors.newScheduledThreadPool(1) { Thread(it, "game-standin-tick").apply { isDaemon = true } }
    private val ids = AtomicInteger(1)
    private val guestRecords = ConcurrentHashMap<String, Int>()

    init {
        thread(isDaemon = true, name = "game-standin") {
            while (true) {
                val socket = try { serverSocket.accept() } catch (e: IOException) { break }
                thread(isDaemon = true, name = "game-standin-connection") { serve(socket) }
            }
        }
    }

    fun stop() {
        serverSocket.close()
        rounds.forEach { it.socket.close() }
        ticker.shutdownNow()
    }

    /** The WebSocket opening handshake; the path is the URL-encoded nick, the query the round's parameters. */
    private fun serve(socket: Socket): Unit = socket.use {
        val input = BufferedInputStream(socket.getInputStream())
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: return)
        val lines = head.split("\r\n")
        // The handshake here needs only a Sec-WebSocket-Key header. The request line's method and
        // the Upgrade, Connection and Sec-WebSocket-Version headers go unchecked, whereas a
        // WebSocket server answers a request that lacks them with an error status instead of
        // switching protocols.
        val key = lines.firstOrNull { it.lowercase().startsWith("sec-websocket-key:") }?.substringAfter(':')?.trim()
        if (key == null) {
            socket.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".toByteArray())
            return
        }
        val accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
            .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
        socket.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n" +
                "Sec-WebSocket-Accept: $accept\r\n\r\n").toByteArray())
        val target = lines[0].split(' ')[1]
        val params = target.substringAfter('?', "").split('&').filter { '=' in it }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) }
        try {
            Round(socket, input, decode(target.substringBefore('?').removePrefix("/")), params).run()
        } catch (e: IOException) {
        }
    }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    class Snake(val id: Int, val name: String, val skin: Int, val premium: Boolean, var length: Int, x: Float, y: Float, var angle: Float) {
        var target = angle
        var boost = false
        var sprintShown = false
        var dead = false
        var best = length
        /** Head first, one point per step. */
        val trail = ArrayList<FloatArray>()
        val head get() = trail[0]

        init {
            for (i in 0..400) trail.add(floatArrayOf(x - cos(angle) * 15 * i, y - sin(angle) * 15 * i))
            trim()
        }

        /** The client's own length and ball size curves (ball/Snake.kt) for d = length. */
        private val bodyLength: Float get() = length.toFloat().let { d -> -3e-14f * d * d * d * d + 2.8e-9f * d * d * d - 8.07658e-5f * d * d + 1.067808f * d + 65f }
        val radius: Float get() = length.toFloat().let { d -> (2e-11f * d * d * d - 8e-7f * d * d + 0.0117f * d + 30f) / 2 }

        fun step(speed: Float) {
            var turn = target - angle
            while (turn > PI) turn -= (2 * PI).toFloat()
            while (turn < -PI) turn += (2 * PI).toFloat()
            angle += turn.coerceIn(-0.5f, 0.5f)
            trail.add(0, floatArrayOf(head[0] + cos(angle) * speed, head[1] + sin(angle) * speed))
            trim()
        }

        private fun trim() {
            var sum = 0f
            var keep = 1
            while (keep < trail.size && sum <= bodyLength) sum += dist(trail[keep - 1], trail[keep++])
            while (trail.size > maxOf(keep, 3)) trail.removeAt(trail.size - 1)
        }
    }

    /** A food (state = type << 3 | size) or a coin (state = loot type 1) at (bx, by) of quadrant q. */
    class Item(val id: Int, val q: Int, val bx: Int, val by: Int, val state: Int, val coin: Boolean, val pos: FloatArray)

    inner class Round(val socket: Socket, private val input: BufferedInputStream, val nick: String, val params: Map<String, String>) {
        val user = api.userFor(params["viewer_id"], params["auth_key"])
        private val out = socket.getOutputStream()
        private val random = Random()
        private val size = settings.int("size")
        private val cells = settings.int("cells")
        private val cell = size / cells
        private val center = size / 2f
        private val speed = settings.int("speed").toFloat()
        private val minLength = settings.int("startLength")
        /** Every snake of the round by id, dead ones too (their user info stays askable). */
        val snakes = LinkedHashMap<Int, Snake>()
        val items = LinkedHashMap<Int, Item>()
        private val visible = HashSet<Int>()
        lateinit var own: Snake
        lateinit var bot: Snake
        /** Players elsewhere in the room: in the top list (and answerable for user info) only. */
        val others = ArrayList<Snake>()
        private var botRespawn = -1
        @Volatile var isOpen = true
        var coinsEaten = 0
        /** Every boost flag the client sent, in order. */
        val boosts = CopyOnWriteArrayList<Boolean>()
        var ticks = 0
        private var task: ScheduledFuture<*>? = null

        fun run() {
            rounds.add(this)
            try {
                synchronized(this) { start() }
                while (true) {
                    val (opcode, payload) = readFrame() ?: break
                    when (opcode) {
                        2 -> synchronized(this) { if (::own.isInitialized && !own.dead) onClient(payload) }
                        8 -> { if (isOpen) close(); break }
                        9 -> sendFrame(10, payload)
                    }
                }
            } finally {
                isOpen = false
                task?.cancel(false)
            }
        }

        private fun start() {
            val error = when {
                params.containsKey("viewer_id") && user == null -> 3
                online > settings.int("maxPlayers") -> 1
                else -> 0
            }
            if (error != 0) return send(msg(7) { writeByte(error) }).also { close() }
            if (user != null && nick.isNotEmpty() && api.users.values.none { it !== user && it.nick.equals(nick, true) }) user.nick = nick
            val large = params["params"] == "snakeLength" && user?.isVip == true
            val a = random.nextFloat() * 2 * PI.toFloat()
            val r = random.nextFloat() * center / 2
            own = Snake(ids.getAndIncrement(), nick, params["skin"]?.toIntOrNull() ?: 1, user?.isVip == true,
                settings.int(if (large) "vipStartLength" else "startLength"), center + cos(a) * r, center + sin(a) * r, random.nextFloat() * 6f - 3f)
            snakes[own.id] = own
            for (i in 1..settings.int("otherPlayers")) others.add(Snake(ids.getAndIncrement(), "Игрок $i", 1, false, settings.int("botLength") + i * 10, center, center, 0f))
            others.forEach { snakes[it.id] = it }
            for (q in 0 until cells * cells) {
                repeat(settings.int("foodPerCell")) { spawn(q, false) }
                repeat(settings.int("coinsPerCell")) { spawn(q, true) }
            }
            // The arena goes alone: the client needs it handled before it can decode quadrant positions.
            send(msg(1) { writeShort(size); writeShort(size); writeByte(cells); writeByte(cells); writeByte(speed.toInt()) })
            send(turn(2, own))
            spawnBot()
            val tickMs = settings.int("tickMs").toLong()
            task = ticker.scheduleAtFixedRate({ tick() }, tickMs, tickMs, TimeUnit.MILLISECONDS)
        }

        private fun spawnBot() {
            val a = atan2(center - own.head[1], center - own.head[0])
            bot = Snake(ids.getAndIncrement(), settings.get("botName").asString, api.skinIds.random(), false, settings.int("botLength"),
                own.head[0] + cos(a) * 350, own.head[1] + sin(a) * 350, a + 1.5f)
            snakes[bot.id] = bot
            send(turn(10, bot))
        }

        private fun spawn(q: Int, coin: Boolean): Item? {
            repeat(10) {
                val bx = random.nextInt(256)
                val by = random.nextInt(256)
                val pos = floatArrayOf(q % cells * cell + bx * cell / 255f, q / cells * cell + by * cell / 255f)
                if (dist(pos, floatArrayOf(center, center)) < center - 60) {
                    val state = if (coin) 1 else random.nextInt(32) shl 3 or random.nextInt(4)
                    return Item(ids.getAndIncrement(), q, bx, by, state, coin, pos).also { items[it.id] = it }
                }
            }
            return null
        }

        private fun onClient(payload: ByteArray) {
            val data = DataInputStream(payload.inputStream())
            while (data.available() > 0) when (data.readUnsignedByte()) {
                0 -> send(byteArrayOf(0))
                2 -> own.boost = (data.readUnsignedByte() != 0).also { boosts.add(it) }
                4 -> snakes[data.readInt()]?.let { send(msg(31) { writeInt(it.id); it.name.take(10).padEnd(10, '\u0000').forEach { c -> writeChar(c.code) }
                    writeByte(0); writeByte(if (it.premium) 1 else 0); writeShort(it.skin) }) }
                5 -> own.target = data.readUnsignedByte() / 255f * 2 * PI.toFloat() - PI.toFloat()
                else -> return
            }
        }

        private fun tick(): Unit = synchronized(this) {
            if (!isOpen || own.dead) return
            try {
                ticks++
                val frame = ByteArrayOutputStream()
                if (bot.dead && ticks >= botRespawn) spawnBot()
                if (!bot.dead) {
                    if (dist(bot.head, floatArrayOf(center, center)) > center - 400) bot.target = atan2(center - bot.head[1], center - bot.head[0])
                    else if (ticks % 10 == 0) bot.target = bot.angle + random.nextFloat() * 2 - 1
                }
                for (s in listOf(own, bot).filter { !it.dead }) {
                    if (s.boost && s.length <= minLength) s.boost = false
                    s.step(if (s.boost) speed * 2 else speed)
                    if (s.boost) s.length--
                    if (s.boost) frame.write(msg(24) { writeInt(s.id); writeInt(s.length) })
                    else if (s.sprintShown) frame.write(msg(25) { writeInt(s.id) })
                    s.sprintShown = s.boost
                    eat(s, frame)
                    frame.write(msg(32) { writeInt(s.id); writeByte(((s.angle.wrap() + PI) / (2 * PI) * 255).toInt()) })
                    frame.write(msg(33) { writeInt(s.id); writeShort(s.head[0].roundToInt()); writeShort(s.head[1].roundToInt()) })
                }
                reveal(frame)
                if (!bot.dead && (outside(bot) || touches(bot, own))) {
                    bot.dead = true
                    botRespawn = ticks + 20
                    frame.write(msg(21) { writeInt(bot.id); writeInt(if (outside(bot)) 0 else own.id) })
                }
                val killer = if (outside(own)) 0 else if (!bot.dead && touches(own, bot)) bot.id else -1
                if (ticks % 10 == 1) scores(frame)
                if (killer >= 0) return send(frame.toByteArray()).also { end(killer) }
                send(frame.toByteArray())
            } catch (e: Exception) {
                if (e !is IOException) e.printStackTrace()
                isOpen = false
                socket.close()
            }
        }

        private fun eat(s: Snake, frame: ByteArrayOutputStream) {
            for (item in items.values.filter { dist(it.pos, s.head) < s.radius + 25 }) {
                items.remove(item.id)
                if (item.coin) {
                    frame.write(msg(28) { writeInt(item.id); writeInt(s.id); writeByte(1) })
                    if (s === own) coinsEaten++
                } else {
                    s.length += 1 + (item.state and 7)
                    s.best = maxOf(s.best, s.length)
                    frame.write(msg(22) { writeInt(item.id); writeInt(s.id); writeInt(s.length) })
                }
                val refill = spawn(item.q, item.coin) ?: continue
                if (refill.q !in visible) continue
                frame.write(if (refill.coin) msg(27) { writeInt(refill.id); writeShort(refill.pos[0].roundToInt()); writeShort(refill.pos[1].roundToInt()); writeShort(refill.q); writeByte(1) }
                            else msg(23) { writeInt(refill.id); writeShort(refill.q); writeByte(refill.bx); writeByte(refill.by); writeByte(refill.state) })
            }
        }

        /** Shows the quadrants around the own head (all food and coins of each) and hides those left behind. */
        private fun reveal(frame: ByteArrayOutputStream) {
            val col = (own.head[0] / cell).toInt()
            val row = (own.head[1] / cell).toInt()
            val now = (row - 1..row + 1).flatMap { r -> (col - 1..col + 1).map { c -> r to c } }
                .filter { (r, c) -> r in 0 until cells && c in 0 until cells }.map { (r, c) -> r * cells + c }.toSet()
            for (q in visible - now) frame.write(msg(12) { writeShort(q) })
            for (q in now - visible) for ((type, coin) in listOf(30 to false, 34 to true)) {
                val list = items.values.filter { it.q == q && it.coin == coin }
                frame.write(msg(type) { writeShort(q); writeShort(list.size); list.forEach { writeInt(it.id); writeByte(it.bx); writeByte(it.by); writeByte(it.state) } })
            }
            visible.clear()
            visible.addAll(now)
        }

        /** Top list (status, then rows 1..n by length) and the minimap's 64 sectors (63 last). */
        private fun scores(frame: ByteArrayOutputStream) {
            val alive = listOf(own, bot).filter { !it.dead }
            val top = (alive + others).sortedByDescending { it.length }
            frame.write(msg(4) { writeByte(top.indexOf(own) + 1); writeByte(top.size) })
            top.take(10).forEachIndexed { i, s -> frame.write(msg(6) { writeByte(i + 1); writeInt(s.id); writeInt(s.length) }) }
            val sector = size / 8f
            val dots = alive.flatMap { s -> s.trail.filterIndexed { i, _ -> i % 5 == 0 } }.groupBy { (it[1] / sector).toInt().coerceIn(0, 7) * 8 + (it[0] / sector).toInt().coerceIn(0, 7) }
            for (s in 0 until 64) {
                val list = dots[s].orEmpty().take(255)
                frame.write(msg(5) { writeByte(s); writeByte(list.size)
                    list.forEach { writeByte(((it[0] % sector) / sector * 16).toInt().coerceIn(0, 15) shl 4 or ((it[1] % sector) / sector * 16).toInt().coerceIn(0, 15)) } })
            }
        }

        /** Death of the own snake: death, game over (new record flag, best length), then a normal close. */
        private fun end(killer: Int) {
            own.dead = true
            val previous = user?.record?.toInt() ?: guestRecords[nick] ?: 0
            if (user != null) api.roundEnded(user, own.best, coinsEaten) else guestRecords.merge(nick, own.best) { a, b -> maxOf(a, b) }
            send(msg(21) { writeInt(own.id); writeInt(killer) } + msg(26) {
                writeByte(if (own.best > previous) 1 else 0); writeInt(own.best); writeShort(1); writeByte(0)
                writeShort(snakes.size); writeInt(coinsEaten); writeShort(0) })
            close()
        }

        private fun close() {
            isOpen = false
            task?.cancel(false)
            try { sendFrame(8, byteArrayOf(0x03, 0xE8.toByte())) } catch (e: IOException) { }
            // The client answers with its own close frame; the socket goes at the latest after 3 s.
            ticker.schedule({ socket.close() }, 3, TimeUnit.SECONDS)
        }

        private fun outside(s: Snake) = dist(s.head, floatArrayOf(center, center)) > center
        private fun touches(s: Snake, other: Snake) = other.trail.any { dist(s.head, it) < (s.radius + other.radius) * 0.8f }

        private fun turn(type: Int, s: Snake) = msg(type) {
            val step = (s.trail.size + 254) / 255
            val points = s.trail.filterIndexed { i, _ -> i % step == 0 }.map { intArrayOf(it[0].roundToInt(), it[1].roundToInt()) }
            writeInt(s.id); writeByte(0); writeByte(if (s.boost) 1 else 0); writeInt(s.length)
            writeByte((cos(s.angle) * 100).toInt()); writeByte((sin(s.angle) * 100).toInt())
            writeByte(points.size); writeByte(0); writeShort(points[0][0]); writeShort(points[0][1])
            for (i in 1 until points.size) for (k in 0..1) writeByte((points[i][k] - points[i - 1][k]).coerceIn(-127, 127))
        }

        private fun send(message: ByteArray) = sendFrame(2, message)

        private fun sendFrame(opcode: Int, payload: ByteArray) = synchronized(out) {
            val n = payload.size
            val header = when {
                n < 126 -> byteArrayOf((0x80 or opcode).toByte(), n.toByte())
                n < 65536 -> byteArrayOf((0x80 or opcode).toByte(), 126, (n shr 8).toByte(), n.toByte())
                else -> byteArrayOf((0x80 or opcode).toByte(), 127, 0, 0, 0, 0, (n shr 24).toByte(), (n shr 16).toByte(), (n shr 8).toByte(), n.toByte())
            }
            out.write(header + payload)
            out.flush()
        }

        /** One whole client message (continuations joined); control frames come back on their own. */
        private fun readFrame(): Pair<Int, ByteArray>? {
            val data = DataInputStream(input)
            val message = ByteArrayOutputStream()
            var type = 0
            while (true) {
                // The three reserved bits of b0 are never looked at here. The WebSocket protocol
                // fails the connection when one of them is set without an agreed extension.
                val b0 = input.read().takeIf { it >= 0 } ?: return null
                val b1 = data.readUnsignedByte()
                val n = when (val len = b1 and 0x7f) { 126 -> data.readUnsignedShort(); 127 -> data.readLong().toInt(); else -> len }
                // Unmasked client frames are accepted as they are here. Under the WebSocket
                // protocol, a server closes the connection on a client frame that has no mask.
                val mask = ByteArray(if (b1 and 0x80 != 0) 4 else 0).also { data.readFully(it) }
                val payload = ByteArray(n).also { data.readFully(it) }
                if (mask.isNotEmpty()) for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i % 4].toInt()).toByte()
                val opcode = b0 and 0x0f
                // Control frames come back here whatever their length or FIN bit, and so do the
                // reserved opcodes 11 to 15, which run then skips. The WebSocket protocol allows
                // control payloads of at most 125 bytes and no fragmenting, and it fails the
                // connection on an unknown opcode.
                if (opcode >= 8) return opcode to payload
                // Several cases are tolerated here: a continuation frame with no message to
                // continue leaves type at 0, a new data frame in the middle of a message replaces
                // type while the earlier fragments stay in message, and reserved opcodes 3 to 7
                // are taken as a type. run ignores every type but 2. The WebSocket protocol
                // instead fails the connection in each of these cases.
                if (opcode != 0) type = opcode
                message.write(payload)
                if (b0 and 0x80 != 0) return type to message.toByteArray()
            }
        }
    }

    private companion object {
        fun dist(a: FloatArray, b: FloatArray) = hypot(a[0] - b[0], a[1] - b[1])
        fun Float.wrap(): Float = atan2(sin(this), cos(this))
        fun msg(type: Int, body: DataOutputStream.() -> Unit = {}): ByteArray =
            ByteArrayOutputStream().also { DataOutputStream(it).apply { writeByte(type); body() } }.toByteArray()
    }
}
