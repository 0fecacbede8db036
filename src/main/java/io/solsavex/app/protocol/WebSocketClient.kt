/*
 * Opens a binary WebSocket as soon as it is built and passes its events to callbacks the caller
 * sets. Each socket event is handed to the executor, which also updates webSocket, state and
 * connectionState, so these are set by the time onOpen runs. send works only while state is
 * openState. close marks the client closed before it asks the socket to close.
 */
package io.solsavex.app.protocol

import io.solsavex.app.cache.CircuitState
import io.solsavex.app.cache.ObservableValue
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ws.WebSocket
import okhttp3.ws.WebSocketCall
import okhttp3.ws.WebSocketListener
import okio.Buffer
import java.io.IOException
import java.util.concurrent.Executor

class WebSocketClient(url: String, val executor: Executor) {
    /**
     * Starts at 0, which equals closedState, until onOpen runs on the executor.
     */
    public var state: Int = 0
    public var url: String? = null
    private lateinit var webSocket: WebSocket

    public val connectionState = ObservableValue(CircuitState.Default)

    public fun send(data: ByteArray?) {
        if (state == openState && data != null)
            // Data that is null, or sent before open or after close, is dropped without error.
            webSocket.sendMessage(RequestBody.create(WebSocket.BINARY, data))
    }

    public var onOpen: () -> Unit = {}
    public var onClosed: () -> Unit = {}
    public var onMessage: (BinaryMessage) -> Unit = {}
    public var onError: (ConnectionException) -> Unit = {}

    public fun close() {
        try {
            state = closedState
            // 1000 is the WebSocket normal-closure code. Called before open, the uninitialized
            // lateinit webSocket throws, and the exception is only printed.
            webSocket.close(1000, "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        public val openState = 1
        public val closedState = 0
    }

    init {
        val client = OkHttpClient.Builder().build()
        val request = Request.Builder().url(url).build()
        // Socket callbacks are handed over to the executor
        WebSocketCall.create(client, request).enqueue(object: WebSocketListener {
            override fun onPong(bytes: Buffer?) {}

            override fun onOpen(webSocket: WebSocket, response: Response?) {
                executor.execute {
                    this@WebSocketClient.webSocket = webSocket
                    // State is set before onOpen() runs, so the callback can call send at once.
                    state = openState
                    connectionState.setValue(CircuitState.Open)
                    onOpen()
                }
            }

            override fun onClose(code: Int, reason: String?) {
                executor.execute {
                    // onClosed runs before state changes, so it may still see openState.
                    onClosed()
                    state = closedState
                    connectionState.setValue(CircuitState.Closed)
                }
            }

            override fun onFailure(e: IOException, response: Response?) {
                e.printStackTrace()
                executor.execute {
                    onError(ConnectionException(e.message, e))
                    state = closedState
                    connectionState.setValue(CircuitState.ClosedWithError)
                }
            }

            @Throws(IOException::class)
            override fun onMessage(message: ResponseBody) {
                // The body is read into an array on the socket's thread, so the executor gets only
                // plain bytes.
                val data = message.bytes()
                executor.execute {
                    onMessage(BinaryMessage(data))
                }
            }

        });
    }
}
