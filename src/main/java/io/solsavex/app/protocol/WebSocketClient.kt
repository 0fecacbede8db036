package io.solsavex.app.protocol

import io.solsavex.app.cache.CircuitState
import io.solsavex.app.cache.ObservableValue
import java.io.IOException
import java.util.concurrent.Executor

class WebSocketClient(url: String, val executor: Executor) {
    public var state: Int = 0
    public var url: String? = null
    private lateinit var webSocket: b.b.a_2

    public val connectionState = ObservableValue(CircuitState.Default)

    public fun send(data: ByteArray?) {
        // Data is dropped silently unless the state is open and data is non-null.
        if (state == openState && data != null)
            webSocket.a(b.y.a(b.b.a_2.b_4, data))
    }

    public var onOpen: () -> Unit = {}
    public var onClosed: () -> Unit = {}
    public var onMessage: (BinaryMessage) -> Unit = {}
    public var onError: (ConnectionException) -> Unit = {}

    public fun close() {
        try {
            // State drops first so send stops at once; a webSocket not yet set throws here, which
            // is only printed.
            state = closedState
            webSocket.a(0, "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        public val openState = 1
        public val closedState = 0
    }

    init {
        val client = b.u.a_2().a()
        val request = b.x.a_2().a(url).a()
        // Socket callbacks are handed over to the executor
        b.b.b_2.a(client, request).a(object: b.b.c_2() {
            override fun a(bytes: c.c_2?) {}

            override fun a(webSocket: b.b.a_2, response: b.z?) {
                executor.execute {
                    // The socket is stored before state becomes open, so the open state always has
                    // a socket behind it.
                    this@WebSocketClient.webSocket = webSocket
                    state = openState
                    connectionState.setValue(CircuitState.Open)
                    onOpen()
                }
            }

            override fun a(code: Int, reason: String?) {
                executor.execute {
                    // onClosed runs before state changes, so it still sees the previous state.
                    onClosed()
                    state = closedState
                    connectionState.setValue(CircuitState.Closed)
                }
            }

            override fun a(e: IOException, response: b.z?) {
                e.printStackTrace()
                executor.execute {
                    // onError also sees the prior state before it is cleared.
                    onError(ConnectionException(e.message, e))
                    state = closedState
                    connectionState.setValue(CircuitState.ClosedWithError)
                }
            }

            @Throws(IOException::class)
            override fun a(message: b.aa) {
                // The payload is read on the socket thread, before the hand-off.
                val data = message.c()
                executor.execute {
                    onMessage(BinaryMessage(data))
                }
            }

        });
    }
}
