// Stand-in for the game's two servers (the HTTPS JSON API and the WSS game server): the one entry that starts
// both on 127.0.0.1 with a self-signed TLS certificate made at run time, and makes this JVM trust it.
// A test or a run points the app at the API with the host returned by start(); the game server's address
// then reaches the app through the API's rooms answer.
package server.standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.vk.sdk.VKStandIn
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import java.security.Security
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import server.ServerEnvironment

object StandInServers {
    /** The data file, read relative to the working directory (the project root under Maven) or a parent of it. */
    const val DATA_PATH = "stubs/test/server/standin/standin-data.json"

    var api: ApiStandIn? = null
        private set
    var game: GameStandIn? = null
        private set

    /**
     * Starts both servers once per JVM (ports from the system properties standin.api.port and
     * standin.game.port, 0 = ephemeral), makes this JVM trust their certificate, and returns the API's
     * "127.0.0.1:PORT" (the host part the app puts after https://).
     */
    @Synchronized
    fun start(): String {
        api?.let { return it.host }
        StandInTls.trustInThisJvm()
        val data = JsonParser.parseString(dataFile().readText(Charsets.UTF_8)).asJsonObject
        val api = ApiStandIn(data, Integer.getInteger("standin.api.port", 0))
        val game = GameStandIn(api, data.getAsJsonObject("game"), Integer.getInteger("standin.game.port", 0))
        api.game = game
        this.api = api
        this.game = game
        return api.host
    }

    /**
     * start(), then points the app's API host (server.ServerEnvironment) at the stand-in, and the VK stand-in's
     * photo addresses at the API's /vk/ photos; returns that host.
     */
    fun startForApp(): String = start().also {
        ServerEnvironment.current = ServerEnvironment(it)
        VKStandIn.photo100 = VKStandIn.photo100.replace("https://127.0.0.1/", "https://$it/")
        VKStandIn.friends.forEach { f -> f[3] = (f[3] as String).replace("https://127.0.0.1/", "https://$it/") }
    }

    /** The API's address with its scheme: "https://127.0.0.1:PORT". */
    val apiUrl: String get() = "https://" + start()

    @Synchronized
    fun stop() {
        // Stopping leaves the trust settings, the default SSLContext and ServerEnvironment.current
        // as start() and startForApp() set them, and a later start() uses the same key pair again.
        api?.stop(); game?.stop()
        api = null; game = null
    }

    private fun dataFile(): File =
        generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
            .map { File(it, DATA_PATH) }.firstOrNull { it.isFile }
            ?: error("$DATA_PATH not found from ${System.getProperty("user.dir")}")

    internal fun projectFile(path: String): File? =
        generateSequence(dataFile().parentFile) { it.parentFile }.map { File(it, path) }.firstOrNull { it.exists() }
}

internal fun JsonObject.int(name: String) = get(name).asInt

/** The self-signed certificate (RSA, SAN ip:127.0.0.1 and dns:localhost), made by the JDK's keytool. */
object StandInTls {
    private const val PASS = "standin"
    private const val ALIAS = "standin"
    private val dir: File by lazy { Files.createTempDirectory("standin-tls").toFile().also { it.deleteOnExit() } }

    /** One key pair per JVM (kept in a system property), so servers started from several Robolectric sandboxes share it. */
    val keyStore: KeyStore by lazy {
        val file = System.getProperty("standin.keystore")?.let(::File)?.takeIf { it.isFile } ?: newKeyStore()
        System.setProperty("standin.keystore", file.path)
        KeyStore.getInstance("JKS").apply { file.inputStream().use { load(it, PASS.toCharArray()) } }
    }

    private fun newKeyStore(): File {
        val file = File(dir, "server.jks")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "30", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
            "-keystore", file.path, "-storetype", "JKS", "-storepass", PASS, "-keypass", PASS, "-noprompt")
            .redirectErrorStream(true).start()
        val output = process.inputStream.readBytes().toString(Charsets.UTF_8)
        check(process.waitFor() == 0) { "keytool failed: $output" }
        file.deleteOnExit()
        return file
    }

    /** The servers' side, on the JDK's own provider (Robolectric puts Conscrypt first; OkHttp's clients use that). */
    val serverContext: SSLContext by lazy {
        val keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keyStore, PASS.toCharArray()) }
        SSLContext.getInstance("TLS", "SunJSSE").apply { init(keys.keyManagers, null, null) }
    }

    /**
     * Makes every client path of this JVM trust the certificate: the javax.net.ssl.trustStore properties
     * (read by the default TrustManagerFactory that OkHttp's default client uses, and that Conscrypt's
     * TrustManagerFactory copies its roots from under Robolectric), the default SSLContext, and
     * HttpsURLConnection's default socket factory (libGDX Net requests and URL.readBytes).
     */
    fun trustInThisJvm() {
        initJdkTls()
        val trust = KeyStore.getInstance("JKS").apply {
            load(null, null)
            setCertificateEntry(ALIAS, keyStore.getCertificate(ALIAS))
        }
        val file = File(dir, "trust.jks").also { it.deleteOnExit() }
        file.outputStream().use { trust.store(it, PASS.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASS)
        System.setProperty("javax.net.ssl.trustStoreType", "JKS")
        val trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE").apply { init(trust) }.trustManagers
        val context = SSLContext.getInstance("TLS", "SunJSSE").apply { init(null, trustManagers, null) }
        SSLContext.setDefault(context)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
    }

    /**
     * The JDK's TLS classes set up their named groups once per JVM through the first security provider.
     * Robolectric puts Conscrypt first, which rejects some of those curves and leaves the JDK's TLS unusable,
     * so this sets them up once with Conscrypt taken out for the moment.
     */
    private fun initJdkTls() {
        val providers = Security.getProviders()
        val conscrypt = providers.indexOfFirst { it.name == "Conscrypt" }
        if (conscrypt >= 0) Security.removeProvider("Conscrypt")
        try {
            SSLContext.getInstance("TLS", "SunJSSE").apply { init(null, null, null) }.createSSLEngine()
        } finally {
            if (conscrypt >= 0) Security.insertProviderAt(providers[conscrypt], conscrypt + 1)
        }
    }
}
