/*
 * Draws a tree of Node objects each frame through one CpuSpriteBatch, in an 800 by 480 world that
 * StretchViewport stretches over the whole window. render() walks the tree depth first. It draws
 * each enabled node according to its kind, then draws the node's children between a MatrixStack
 * push of its position, rotation and scale and the matching pop. Textures and fonts are loaded in
 * the constructor, so it needs a live GL context. resize() should follow window changes, and
 * dispose() ends the renderer's use.
 */
package io.solsavex.app.ui

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.CpuSpriteBatch
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.utils.viewport.StretchViewport
import io.solsavex.app.cache.MatrixStack
import io.solsavex.app.ui.UiFactory.Frames
import io.solsavex.app.ui.UiFactory.Node
import io.solsavex.app.ui.UiFactory.ShapeNode
import io.solsavex.app.ui.UiFactory.SpriteNode
import io.solsavex.app.ui.UiFactory.TextNode
import java.util.HashMap

/**
 * SceneRenderer keeps one shared color, one MatrixStack and one skin map for every node; nodes
 * never own these.
 *
 * A node's rotation is in radians, enabled is its visibility, and scale scales the node and its
 * children.
 */
class SceneRenderer : Disposable {
    private val mask: ShapeRenderer by lazy { ShapeRenderer() }
    /**
     * Although lazy, it is read by the init block to cut the skin regions, so it is loaded during
     * construction.
     */
    private val textureMap: Texture by lazy { Texture("texture-map.png") }
    /**
     * Once true, render() skips all drawing; dispose() sets it before anything else.
     */
    private var disposed = false
    private val camera = OrthographicCamera()
    /**
     * The world stays 800 by 480 units on any window size, and the aspect ratio is not kept.
     */
    private val viewport = StretchViewport(800f, 480f, camera)
    private val batch = CpuSpriteBatch()
    private val matrixStack = MatrixStack(batch)
    private val font =
        BitmapFont(Gdx.files.internal("font.fnt"))
    private val boldFont =
        BitmapFont(Gdx.files.internal("font-bold.fnt"))
    /**
     * One Label serves every TextNode; its text, color, scale and position are overwritten before
     * each draw.
     */
    private val label = Label("", Label.LabelStyle(font, Color.WHITE))
    private val solidTexture = Texture("solid.jpg")

    fun resize(width: Int, height: Int) {
        // Passing true recenters the camera on the world, so world point (0,0) is the window's
        // lower-left corner.
        viewport.update(width, height, true)
    }

    fun render(container: Node) {
        if (!disposed) {
            batch.setProjectionMatrix(camera.combined)
            batch.setColor(Color.WHITE)
            // Each frame starts from a reset stack, so a push left unpopped by a frame that threw
            // does not carry over.
            matrixStack.reset()
            batch.begin()
            // The root inherits no alpha, so its own alpha is used as is.
            drawNode(container, 1f)
            batch.end()
        }
    }

    private fun drawNode(node: Node, parentAlpha: Float) {
        // A disabled node hides its whole subtree, because its children are visited only inside
        // this check.
        if (node.enabled) {
            // A node's alpha multiplies into everything below it.
            val alpha = parentAlpha * node.alpha
            // Example: parent alpha 0.5 and node alpha 0.4 give 0.2, and the children receive that
            // 0.2 as their parent alpha.
            when (node) {
                is SpriteNode -> {
                    // A visible sprite without a texture throws here.
                    val skin = node.image!!

                    // The shared scratch color is reset to white so that no earlier node's tint
                    // leaks in; the skin tint, if any, then multiplies into it.
                    color.set(Color.WHITE)

                    skin.tint?.let {
                        color.mul(it)
                    }

                    // A fading node can reach a negative alpha; clamp keeps it at 0.
                    color.a *= alpha
                    batch.setColor(color.clamp())
                    // A skin without a region falls back to the snake body region. The drawn x is
                    // position.x - width * anchor.x: x 200, width 100, anchor.x 0.5 gives 150.
                    val region = skin.region ?: skins["snake.bodySkin"]!!
                    val width = node.width
                    val height = node.height
                    // Поворот узла хранится в радианах, батч ждёт градусы.
                    batch.draw(
                        region, node.position.x - width * node.anchor.x,
                        node.position.y - height * node.anchor.y,
                        width * node.anchor.x, height * node.anchor.y,
                        width, height,
                        node.scale.x, node.scale.y,
                        MathUtils.radiansToDegrees * node.rotation
                    )
                }
                is TextNode -> {
                    label.setText(node.text)
                    // Text color comes from the font fill as RGB888, and its alpha is replaced by
                    // the accumulated alpha rather than multiplied.
                    Color.rgb888ToColor(color, node.font.fill)
                    color.a = alpha

                    label.setColor(color.clamp())
                    // Only scale.x affects text: a scale.x of 2 draws at 1.4.
                    label.setFontScale(0.7f * node.scale.x)
                    label.setAlignment(Align.center)
                    label.setPosition(node.position.x, node.position.y)
                    // Parent alpha is 1 because the label color already carries this node's alpha.
                    label.draw(batch, 1f)
                }

                is ShapeNode -> {
                    // A shape with children draws nothing itself, although its children are still
                    // visited below.
                    if (node.children.isEmpty()) {
                        batch.setColor(Color.WHITE)
                        // The batch color is reset to white first, because sprite drawing leaves
                        // its tint set on the batch.
                        node.draw(batch, camera)
                    }
                }
                is Frames.TextureFrame -> {
                    // Фон рисуется без смешивания одним большим повторяющимся тайлом.
                    batch.disableBlending()
                    batch.setColor(Color.WHITE)
                    // The quad's lower-left corner is origin minus extent times 8192, and its size
                    // is 32768 scaled by extent: with origin 0 and extent 1 it spans -8192 to
                    // 24576. Because the source region is also 32768 texels wide, the
                    // repeat-wrapped texture tiles across the quad.
                    batch.draw(
                        background, node.origin.x
                                - node.extent.x * 8192f, node.origin.y
                                - node.extent.y * 8192f, 0f, 0f, 32768f,
                        32768f, node.extent.x, node.extent.y, 0f, 0, 0,
                        32768,
                        32768, false, false
                    )
                    // Blending is turned back on straight away so that later sprites and text
                    // blend again.
                    batch.enableBlending()
                }
            }
            // Children are drawn after their parent within the same batch, so they appear over it.
            if (node.children.size > 0) {
                matrixStack.pushTransform(node.position.x, node.position.y, node.rotation, node.scale.x, node.scale.y)
                val children = node.children
                for (index in 0 until children.size) {
                    drawNode(children.get(index), alpha)
                }
                // Every push is matched by this pop, so no sibling inherits another sibling's
                // transform.
                matrixStack.pop()
            }
        }
    }

    override fun dispose() {
        disposed = true
        batch.dispose()
        font.dispose()
        boldFont.dispose()
        mask.dispose()
        textureMap.dispose()
        for (region in skins.values) {
            region.texture.dispose()
        }
        background.dispose()
        solidTexture.dispose()
        selectionPatch.texture.dispose()
    }

    /**
     * Maps skin names to regions; it is filled once in init, and sprite drawing reads it only for
     * the body-skin fallback.
     */
    private val skins = HashMap<String, TextureRegion>()
    private val background: Texture
    private val color = Color()

    private val selectionPatch =
        NinePatch(Texture("table_selected.png"), 6, 6, 6, 6)

    /**
     * This block runs after the property initializers above it, so the skins map exists when the
     * regions are registered.
     */
    init {
        val backgroundTexture = Texture("bg4.jpg")
        // Repeat wrap lets the oversized source region in drawNode tile this texture instead of
        // stretching it.
        backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat)
        background = backgroundTexture
        // The regions are 128 by 128 cells of textureMap: food at (0,0), body at (0,128) and round
        // at (128,0). Several skin names share each cell.
        val foodRegion = TextureRegion(textureMap, 0, 0, 128, 128)
        val bodyRegion = TextureRegion(textureMap, 0, 128, 128, 128)
        val roundRegion = TextureRegion(textureMap, 128, 0, 128, 128)
        skins["snake.sprintSkin"] = bodyRegion
        skins["snake.bodySkin"] = bodyRegion
        skins["food.body"] = foodRegion
        skins["round"] = roundRegion
        skins["snake.visor"] = roundRegion
        skins["snake.eye"] = roundRegion
        skins[""] = roundRegion
        skins["scene.mask"] = foodRegion
        // This is the only skin with its own texture file rather than a cell of textureMap.
        skins["coin2.png"] = TextureRegion(Texture("coin2.png"))
    }
}
