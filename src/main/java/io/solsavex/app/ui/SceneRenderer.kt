package io.solsavex.app.ui

import com.badlogic.gdx.graphics.g2d.n
import com.badlogic.gdx.graphics.j
import com.badlogic.gdx.graphics.m
import com.badlogic.gdx.utils.f
import io.solsavex.app.cache.MatrixStack
import io.solsavex.app.ui.UiFactory.Effects
import io.solsavex.app.ui.UiFactory.Frames
import io.solsavex.app.ui.UiFactory.Node
import io.solsavex.app.ui.UiFactory.ShapeNode
import io.solsavex.app.ui.UiFactory.SpriteNode
import io.solsavex.app.ui.UiFactory.TextNode
import java.util.HashMap

/**
 * SceneRenderer keeps one shared color, one MatrixStack and one skin map for every node; nodes
 * never own these.
 */
class SceneRenderer : f {
    private val mask: com.badlogic.gdx.graphics.glutils.q by lazy { com.badlogic.gdx.graphics.glutils.q() }
    private val textureMap: m by lazy { m("texture-map.png") }
    /**
     * Once true, render() skips all drawing; c() sets it before anything else.
     */
    private var disposed = false
    private val camera = j()
    private val viewport = com.badlogic.gdx.utils.c.b_2(800f, 480f, camera)
    private val batch = com.badlogic.gdx.graphics.g2d.d_2()
    private val shapeRenderer = MatrixStack(batch)
    private val font =
        com.badlogic.gdx.graphics.g2d.b_2(com.badlogic.gdx.g.e.b("font.fnt"))
    private val boldFont =
        com.badlogic.gdx.graphics.g2d.b_2(com.badlogic.gdx.g.e.b("font-bold.fnt"))
    private val label = com.badlogic.gdx.f.a.b.g("", com.badlogic.gdx.f.a.b.g.a_2(font, com.badlogic.gdx.graphics.b_2.c))
    private val solidTexture = m("solid.jpg")

    fun resize(width: Int, height: Int) {
        viewport.a(width, height, true)
    }

    fun render(container: Node) {
        if (!disposed) {
            batch.a(camera.f)
            batch.a(com.badlogic.gdx.graphics.b_2.c)
            // Cleared at the start of each frame so transforms left over from an earlier frame
            // never carry into this one.
            shapeRenderer.reset()
            batch.a()
            // The root inherits no alpha effects, so its own color is used as is.
            drawNode(container, emptyList())
            batch.b()
        }
    }

    private fun drawNode(node: Node, list: List<Effects.Alpha>) {
        // An invisible node hides its whole subtree, children included.
        if (node.visible) {
            when (node) {
                is SpriteNode -> {
                    // A visible sprite without a skin throws here.
                    val skin = node.skin!!

                    color.a(node.color)

                    skin.tint?.let {
                        color.b(it)
                    }

                    // Only the first alpha effect from the parent is used; any later entries are
                    // ignored.
                    if (list.isNotEmpty()) {
                        color.a(list[0].value)
                    }
                    batch.a(color)
                    // A skin without a region falls back to the snake body region. The drawn x is
                    // node.x - width * anchor.x: x 200, width 100, anchor.x 0.5 gives 150.
                    val region = skin.region ?: skins["snake.bodySkin"]
                    // Поворот узла хранится в радианах, батч ждёт градусы.
                    batch.a(
                        region, node.x - node.width * node.anchor.x,
                        node.y - node.height * node.anchor.y,
                        node.width * node.anchor.x, node.height * node.anchor.y,
                        node.width, node.height,
                        1f, 1f,
                        57.295776f * node.rotation
                    )
                }
                is TextNode -> {
                    label.a(node.text)
                    com.badlogic.gdx.graphics.b_2.a(color, node.textColor.value)
                    color.L = node.alpha

                    label.a(color)
                    label.g(0.7f)
                    label.a(1)
                    label.a(node.x, node.y)
                    label.a(batch, 1f)
                }

                is ShapeNode -> {
                    // A shape with children draws nothing itself; only its children are drawn.
                    if (node.children.isEmpty()) {
                        batch.a(com.badlogic.gdx.graphics.b_2.c)
                        node.draw(batch, camera)
                    }
                }
                is Frames.TextureFrame -> {
                    // Фон рисуется без смешивания одним большим повторяющимся тайлом.
                    batch.i()
                    batch.a(com.badlogic.gdx.graphics.b_2.c)
                    batch.a(
                        background, node.center.x
                                - node.tileScale.x * 8192f, node.center.y
                                - node.tileScale.y * 8192f, 0f, 0f, 32768f,
                        32768f, node.tileScale.x, node.tileScale.y, 0f, 0, 0,
                        32768,
                        32768, false, false
                    )
                    batch.j()
                }
            }
            // This runs after the node's own draw, so children are painted over their parent.
            if (node.children.size > 0) {
                // Children are drawn within this node's position, rotation and scale; this push is
                // always matched by the pop below.
                shapeRenderer.push(node.position.x, node.position.y, node.rotation, node.scale.x, node.scale.y)
                val children = node.children
                for (index in 0 until children.size) {
                    val child = children.get(index)
                    // Children receive this node's effects, not the list this node was given, so
                    // alpha never compounds across levels.
                    drawNode(child, node.effects)
                }
                shapeRenderer.pop()
            }
        }
    }

    override fun c() {
        disposed = true
        batch.c()
        font.c()
        boldFont.c()
        mask.c()
        textureMap.c()
        for (region in skins.values) {
            region.k().c()
        }
        background.c()
        solidTexture.c()
        selectionPatch.k().c()
    }

    /**
     * Must stay above init. Kotlin runs property initializers and init blocks in textual order, so
     * init would otherwise find skins still null.
     */
    private val skins = HashMap<String, n>()
    private val background: m
    private val color = com.badlogic.gdx.graphics.b_2()

    private val selectionPatch =
        com.badlogic.gdx.graphics.g2d.f(m("table_selected.png"), 6, 6, 6, 6)

    /**
     * background has no initializer, so this block must assign it exactly once.
     */
    init {
        val backgroundTexture = m("bg4.jpg")
        // Repeat on both axes lets the 32768-wide source area in the frame draw tile the image
        // instead of stretching it.
        backgroundTexture.a(m.b_2.Repeat, m.b_2.Repeat)
        background = backgroundTexture
        // This is the first use of textureMap, so the lazy texture is created here rather than at
        // draw time.
        val foodRegion = n(textureMap, 0, 0, 128, 128)
        val bodyRegion = n(textureMap, 0, 128, 128, 128)
        val roundRegion = n(textureMap, 128, 0, 128, 128)
        // Aliased keys share one region object, so the sprint and body skins look the same.
        skins["snake.sprintSkin"] = bodyRegion
        skins["snake.bodySkin"] = bodyRegion
        skins["food.body"] = foodRegion
        skins["round"] = roundRegion
        skins["snake.visor"] = roundRegion
        skins["snake.eye"] = roundRegion
        skins[""] = roundRegion
        skins["scene.mask"] = foodRegion
        skins["coin2.png"] = n(m("coin2.png"))
    }
}
