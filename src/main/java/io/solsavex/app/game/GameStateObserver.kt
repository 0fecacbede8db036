/*
 * Gives the UI a handle on a running game. It reads the top players, current metrics and best
 * length from context.game, forwards steering, boost and resize calls, and drives the frame timers
 * through render(). load() returns an Observable that, on subscribe, builds the context, session
 * and client on the render thread. It emits the observer once the socket opens, or disposes it and
 * signals an error if the socket closes first. observeState() then reports a later close as onNext
 * for a clean close or onError for a close with error.
 */
package io.solsavex.app.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Disposable
import io.solsavex.app.GameMetrics
import io.solsavex.app.Player
import io.solsavex.app.Skin
import io.solsavex.app.cache.CircuitState
import io.solsavex.app.cache.GameContext
import io.solsavex.app.cache.steerTowards
import rx.Observable
import rx.Subscriber
import java.net.URLEncoder

class GameStateObserver private constructor(private val context: GameContext) : Disposable {
    /**
     * The list instance is captured once. updateScores clears and refills that same list, so later
     * reads still see current entries.
     */
    val top: List<Player> by lazy { context.game.players }
    /**
     * Read on each access, because the session replaces gameMetrics on every change.
     */
    val gameArea: GameMetrics
        get() = context.game.gameMetrics
    val length: Int
        get() = context.game.maxScore

    private class LoadOnSubscribe constructor(private val skins: List<Skin>,
                                              private val url: String,
                                              private val name: String,
                                              private val args: Map<String, String>) : Observable.OnSubscribe<GameStateObserver> {

        override fun call(subscriber: Subscriber<in GameStateObserver>) {
            Gdx.app.postRunnable {
                val context = GameContext(skins)
                // The constructor registers the session as context.game, so no reference needs to
                // be kept here.
                GameSession(context)
                context.textures.ensureLoaded()
                val client = GameClient(context, url, encodeName(name), args)
                val gameState = GameStateObserver(context)
                client.socket.connectionState.addListener {
                    // Default emits nothing. Open emits the observer once. Either closed state
                    // disposes it and sends a bare Exception. onCompleted is never sent.
                    when (it) {
                        CircuitState.Default -> false
                        CircuitState.Open -> {
                            subscriber.onNext(gameState)
                            true
                        }
                        CircuitState.Closed, CircuitState.ClosedWithError -> {
                            gameState.dispose()
                            subscriber.onError(Exception())
                            true
                        }
                        else -> true
                    }
                }
            }
        }
    }

    companion object Loader {
        fun load(url: String, name: String, args: Map<String, String>, skins: List<Skin>): Observable<GameStateObserver> {
            return Observable.create(LoadOnSubscribe(skins, url, name, args))
        }

        private fun encodeName(name: String): String {
            // Encodes as UTF-8 form data, so, for example, a space becomes "+".
            return URLEncoder.encode(name, "UTF-8")
        }
    }

    fun clearSubscriptions() {
        context.timers.clear()
    }

    fun resize(width: Int, height: Int) {
        context.renderer.resize(width, height)
    }

    fun queueEffect(boosting: Boolean) {
        // Boosting is queued as 1, otherwise 0; nothing happens when there is no player.
        context.game.player?.queueEffect(if (boosting) 1 else 0)
    }

    fun steer(x: Float, y: Float) {
        // The current frame's delta time is passed in, so steering depends on frame length.
        steerTowards(x, y, context, Gdx.graphics.deltaTime)
    }

    /**
     * Runs the frame-driven timers, among them the round's per-frame tick; the game screen calls
     * it once per rendered frame.
     */
    fun render() {
        context.timers.runAll()
    }

    fun observeState(): Observable<Unit> {
        // Each subscription adds its own listener to the socket state. A clean close emits Unit
        // without completing.
        return Observable.create(Observable.OnSubscribe<Unit> { subscriber ->

            context.client.socket.connectionState.addListener {

                when (it) {
                    CircuitState.Default, CircuitState.Open -> false
                    CircuitState.Closed -> {
                        subscriber.onNext(Unit)
                        true
                    }
                    CircuitState.ClosedWithError -> {
                        subscriber.onError(Exception())
                        true
                    }
                    else -> true
                }
            }
        })
    }

    override fun dispose() {
        // Releases the context's scheduler and renderer. The loader also calls this when the
        // connection closes before opening.
        context.scheduler.dispose()
        context.renderer.dispose()
    }
}
