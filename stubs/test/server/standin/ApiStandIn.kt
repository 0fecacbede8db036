// Stand-in for the game's HTTPS JSON API server: POST /mobile_client/<method> (config, configuration,
// getAvailableSkins, userInfo, auth, rooms, getNickUsage, validateNick, selectSkin, buySkin, buyVip, buyGoogle),
// GET /skins/textures/<id>.png and the VK stand-in users' photos, GET /vk/<name>.png. It checks the sig the
// client computes, keeps every user's state in memory and answers from it; auth accepts tokens issued by the
// VK stand-in, buyGoogle credits only purchase tokens the billing stand-in made paid. Its data (skins,
// categories, prices, game config) is standin-data.json.
package server.standin

import com.android.vending.billing.InAppBillingStandIn
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.vk.sdk.VKStandIn
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** [data] is standin-data.json; a test may change a value (and put it back). */
class ApiStandIn(val data: JsonObject, port: Int) {
    /** One user's state, keyed by VK user id (the viewer_id the client sends). */
    class User(val viewerId: String, var coins: Int, var skin: Int) {
        var authKey = ""
        val skins: MutableSet<Int> = ConcurrentHashMap.newKeySet()
        var vipEnd = 0L // epoch seconds; 0 = never VIP, negative = forever
        var record = 0L
        var nick = ""
        val isVip get() = vipEnd < 0 || vipEnd > System.currentTimeMillis() / 1000
    }

    val users = ConcurrentHashMap<String, User>()
    /** Every call as it arrived: method and body, for a test to read. */
    val calls = CopyOnWriteArrayList<Pair<String, JsonObject>>()
    lateinit var game: GameStandIn
    private val issuedKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val redeemedTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val skins = data.getAsJsonArray("skins").map { it.asJsonObject }.associateBy { it.int("id") }
    private val gson = Gson()
    private val random = SecureRandom()

    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        httpsConfigurator = HttpsConfigurator(StandInTls.serverContext)
        createContext("/mobile_client/") { ex -> reply(ex, "application/json; charset=utf-8") { gson.toJson(call(ex)).toByteArray() } }
        createContext("/skins/textures/") { ex -> reply(ex, "image/png") { texture(ex.requestURI.path.substringAfterLast('/')) } }
        createContext("/vk/") { ex -> reply(ex, "image/png") { avatar(ex.requestURI.path.substringAfterLast('/')) } }
        executor = Executors.newCachedThreadPool { Thread(it, "api-standin").apply { isDaemon = true } }
        start()
    }

    val host: String get() = "127.0.0.1:" + server.address.port
    val skinIds: List<Int> get() = skins.keys.toList()

    fun stop() = server.stop(0)

    /** The user whose auth key this is, for the game server. */
    fun userFor(viewerId: String?, authKey: String?): User? = users[viewerId ?: ""]?.takeIf { it.authKey == authKey && authKey != "" }

    private fun reply(ex: HttpExchange, type: String, body: () -> ByteArray?) {
        val bytes = try { body() } catch (e: Exception) { e.printStackTrace(); null }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    private fun call(ex: HttpExchange): Any {
        val method = ex.requestURI.path.substringAfterLast('/')
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8).let { JsonParser.parseString(it).asJsonObject }
        calls.add(method to body)
        if (ex.requestMethod != "POST") return error(3, "POST expected")
        val viewer = body.str("viewer_id")
        val user = users[viewer]?.takeIf { it.authKey != "" && signed(body, it.authKey) }
        // Before auth the client signs with an empty key, after a logout with the last key it stored.
        if (user == null && !signed(body, "") && issuedKeys.none { signed(body, it) }) return error(4, "Incorrect signature")
        when (method) {
            "config" -> return ok(data["config"])
            "configuration" -> return ok(data["configuration"])
            "getAvailableSkins" -> return ok(mapOf("skins" to data["skins"], "categories" to data["categories"]))
            "rooms" -> return ok(mapOf("rooms" to rooms()))
            "validateNick" -> return ok(nickUsage(body.str("nick"), null))
            "auth" -> return auth(body.str("access_token"), viewer)
        }
        if (user == null) return error(5, "User authorization failed")
        synchronized(user) {
            return when (method) {
                "userInfo" -> ok(mapOf("options" to mapOf("skin" to user.skin), "skins" to user.skins.sorted(),
                    "id" to viewer.toLong(), "nick" to user.nick, "record" to user.record, "coins" to user.coins,
                    "vip" to user.isVip, "vipEnd" to if (user.isVip) user.vipEnd else 0L, "rooms" to rooms()))
                "getNickUsage" -> ok(nickUsage(body.str("nick"), user))
                "selectSkin" -> selectSkin(user, body.int("id"))
                "buySkin" -> buySkin(user, body.int("id"))
                "buyVip" -> buyVip(user, body.str("pack"))
                "buyGoogle" -> ok(buyGoogle(user, body.str("product_id"), body.str("token")))
                else -> error(3, "Unknown method passed")
            }
        }
    }

    private fun auth(token: String, viewer: String): Any {
        val tokenUser = token.removePrefix("vk-standin-token-").substringBefore('-')
        if (token !in VKStandIn.issuedTokens || tokenUser != viewer) return error(5, "User authorization failed: invalid access_token")
        val newUser = data.getAsJsonObject("newUser")
        val user = users.computeIfAbsent(viewer) {
            // The first login's reward (config authBonus) is credited here.
            User(viewer, newUser.int("coins") + data.getAsJsonObject("config").getAsJsonObject("authBonus").int("coins"), newUser.int("skin"))
        }
        val key = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        user.authKey = key
        issuedKeys.add(key)
        return ok(mapOf("auth_key" to key))
    }

    // A test may name another room address in data (roomEndpoint), e.g. one where nothing listens.
    private fun rooms() = listOf(mapOf("endpoint" to (data.get("roomEndpoint")?.asString ?: game.endpoint), "serverName" to "stand-in", "users" to game.online))

    private fun nickUsage(nick: String, user: User?): String {
        val owner = users.values.firstOrNull { it.nick.equals(nick, ignoreCase = true) }
        return when {
            owner == null -> "free"
            owner === user -> "usedByMe"
            else -> "used"
        }
    }

    private fun selectSkin(user: User, id: Int): Any {
        val skin = skins[id] ?: return error(100, "No such skin")
        val free = skin.str("type") == "free" || (skin.str("type") == "vip" && user.isVip && skin["price"] == null)
        if (!free && id !in user.skins) return error(15, "Skin not owned")
        user.skin = id
        return ok(1)
    }

    private fun buySkin(user: User, id: Int): Any {
        val skin = skins[id] ?: return error(100, "No such skin")
        val price = skin.getAsJsonObject("price")?.int("coins") ?: return error(100, "Skin is not for sale")
        if (id in user.skins) return error(123, "Skin already owned")
        if (skin.str("type") == "vip" && !user.isVip) return error(124, "VIP only")
        if (user.coins < price) return error(122, "Not enough coins")
        user.coins -= price
        user.skins.add(id)
        return ok(1)
    }

    private fun buyVip(user: User, pack: String): Any {
        val offer = data.getAsJsonObject("vipPacks").getAsJsonObject(pack) ?: return error(100, "No such pack")
        if (user.coins < offer.int("coins")) return error(122, "Not enough coins")
        user.coins -= offer.int("coins")
        val now = System.currentTimeMillis() / 1000
        if (user.vipEnd >= 0) user.vipEnd = maxOf(user.vipEnd, now) + offer.int("days") * 86400L
        return ok(1)
    }

    private fun buyGoogle(user: User, product: String, token: String): Boolean {
        val pack = InAppBillingStandIn.products[product] ?: return false
        if (token !in InAppBillingStandIn.paidTokens || !redeemedTokens.add(token)) return false
        user.coins += pack[0].toInt()
        return true
    }

    /** Records a finished round of a logged-in player (called by the game server). */
    fun roundEnded(user: User, length: Int, coinsEaten: Int) = synchronized(user) {
        user.record = maxOf(user.record, length.toLong())
        user.coins += coinsEaten
    }

    private fun texture(name: String): ByteArray? {
        val id = name.removeSuffix(".png").toIntOrNull() ?: return null
        val skin = skins[id] ?: return null
        StandInServers.projectFile("src/main/assets/skin_$id.png")?.let { return it.readBytes() }
        // Not bundled: a plain sheet in the layout BallTextures cuts (32-px cells, balls + masked cell, 2 rows).
        val cells = skin.getAsJsonArray("balls").size() + 1
        val image = BufferedImage(cells * 32, 64, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply {
            for (i in 0 until cells * 2) {
                color = Color.getHSBColor(id / 12f, 0.8f, if (i < cells) 0.9f else 0.6f)
                fillOval(i % cells * 32 + 2, i / cells * 32 + 2, 28, 28)
            }
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** A VK user's photo (VKStandIn's photo addresses point here): a plain 100x100 PNG. */
    private fun avatar(name: String): ByteArray? {
        val id = name.removeSuffix(".png").toIntOrNull() ?: name.hashCode()
        val image = BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color.getHSBColor(id / 7f, 0.5f, 0.8f); fillRect(0, 0, 100, 100); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun signed(body: JsonObject, key: String): Boolean {
        val text = body.entrySet().filter { it.key != "sig" }.sortedBy { it.key }
            .joinToString("") { (k, v) -> "$k=" + (if (v.isJsonPrimitive) v.asString else v.toString()) } + key
        val md5 = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
        return md5 == body.str("sig")
    }

    private fun ok(response: Any?) = mapOf("response" to response)
    private fun error(code: Int, message: String) = mapOf("error" to mapOf("error_code" to code, "error_msg" to message))
    private fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
}
