package io.solsavex.app.cache

import io.solsavex.app.Skin
import io.solsavex.app.game.GameClient
import io.solsavex.app.game.GameSession
import io.solsavex.app.game.events.EventCallbacks
import io.solsavex.app.ball.Board
import io.solsavex.app.ball.ItemList
import io.solsavex.app.ball.GameTextures
import io.solsavex.app.ui.SceneRenderer

/**
 * Holds the objects shared by a running game.
 */
class GameContext(
        val skins: List<Skin>
) {
    val scheduler = TaskScheduler()
    val textureRegistry = TextureRegistry()
    val sessionConfig = SessionConfig()
    /**
     * These lateinit properties throw UninitializedPropertyAccessException if read before
     * assignment.
     */
    lateinit var renderer: SceneRenderer
    lateinit var scene: Board
    lateinit var game: GameSession
    lateinit var client: GameClient
    val itemStore = ItemStore()
    val entities = NodeList()
    val gameboosters = ItemList()
    /**
     * Properties initialize in declaration order, so questCallbacks and settings are still unassigned
     * when this receives the context.
     */
    val timers = TimerFactory(this)
    /**
     * Built on first access, not during construction.
     */
    val textures : GameTextures by lazy {
        GameTextures(this)
    }
    val questCallbacks = EventCallbacks()
    val settings = Settings()
}
