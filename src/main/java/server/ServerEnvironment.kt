/*
 * Keeps one mutable host value that the whole process shares.
 */
package server

import io.solsavex.app.platform.ApiServer

/**
 * The API host that Api posts to, read at call time: host[:port], with no scheme or path.
 * By default it is ApiServer's host; the system property "server.url" or an assignment to
 * current points a run at another host.
 */
class ServerEnvironment(val url: String) {

    /**
     * The system property is read only once, when the companion initializes; a later change to it
     * is ignored unless current is reassigned.
     */
    companion object {
        @JvmStatic
        var current = ServerEnvironment(System.getProperty("server.url") ?: ApiServer.baseUrl)
    }
}
