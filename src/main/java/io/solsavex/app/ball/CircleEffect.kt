package io.solsavex.app.ball

import com.badlogic.gdx.math.MathUtils
import io.solsavex.app.game.GameSession
import io.solsavex.app.cache.GameContext
import io.solsavex.app.geometry.Vector3
import io.solsavex.app.ui.UiFactory.Node
import io.solsavex.app.ui.UiFactory.SpriteNode

class CircleEffect(context: GameContext) {
    private val game: GameSession by lazy { context.game }
    private val textures: GameTextures by lazy { context.textures }
    private lateinit var pxContainer: Node
    private var count = 0 // number of sprites in each ring

    // Generates the rings around the scene
    init {
        // clear and updateVisibility rely on pxContainer and count, which are assigned only here.
        buildRing()
    }

    fun clear() {
        pxContainer.clearChildren()
    }

    fun updateVisibility() {
        // Only the first count children are visited, which is the gray ring added first.
        for (i in 0 until count) {
            val child = pxContainer.children[i]
            child.enabled = game.scene.containsPoint(Vector3(child.position.x, child.position.y), Math.max(child.width, child.height))
        }
    }


    // Places count sprites evenly on a circle around the scene centre, once per ring
    private fun buildRing() {
        // The size functions divide by a literal 80, so sprite widths match the ring only while
        // count is 80.
        count = 80
        pxContainer = Node()
        val radius = game.scene.width * 0.5f
        val x = game.scene.width * 0.5f
        val y = game.scene.height * 0.5f

        for (i in 0 until count) {
            // The step is 2π/80, which is 4.5 degrees.
            val angle = i * 2.0f * Math.PI.toFloat() / count
            val circle = SpriteNode(textures.borderGray)
            circle.anchor.setXY(0.5f, 0.0f)
            circle.position.setXY(x + MathUtils.cos(angle) * radius, y + MathUtils.sin(angle) * radius)
            circle.rotation = angle - Math.PI.toFloat() / 2
            circle.width = outerSpriteSize().x
            circle.height = outerSpriteSize().y
            pxContainer.addChild(circle)
        }

        for (i in 0 until count) {
            val angle = i * 2.0f * Math.PI.toFloat() / count
            val circle = SpriteNode(textures.borderRed)
            circle.anchor.setXY(0.5f, 0.0f)
            circle.position.setXY(x + MathUtils.cos(angle) * radius, y + MathUtils.sin(angle) * radius)
            circle.rotation = angle - Math.PI.toFloat() / 2
            circle.width = innerSpriteSize().x
            circle.height = innerSpriteSize().y
            pxContainer.addChild(circle)
        }


        // The board overlay must exist at construction, or this throws.
        game.scene.overlay!!.addChild(pxContainer)
    }

    // Size of one sprite of the outer ring
    private fun outerSpriteSize(): Vector3 {
        val radius = game.scene.width * 0.5f
        val h = Math.max(game.viewportWidth, game.viewportHeight) * 2
        // The circumference at radius + h is split over 80 sprites so neighbours tile the ring.
        return Vector3(MathUtils.ceil((radius + h) * 2.0f * Math.PI.toFloat() / 80).toFloat(), h.toFloat())
    }

    // Size of one sprite of the inner ring
    private fun innerSpriteSize(): Vector3 {
        val h = 20
        // Example: a scene 400 wide gives (200 + 20) · 2π / 80 ≈ 17.3 before ceil.
        return Vector3(MathUtils.ceil((game.scene.width * 0.5f + h) * 2.0f * Math.PI.toFloat() / 80).toFloat(), (h * 1).toFloat())
    }
}
