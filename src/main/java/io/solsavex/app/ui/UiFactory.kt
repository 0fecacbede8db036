/*
 * Builds a small tree of scene nodes and the images they show, on top of libGDX texture regions.
 * Node holds transform values, an ordered child list and an optional TintedImage, and TextureNode
 * subclasses take their image at construction. The image and imageWithInit helpers turn an Image
 * into a TintedImage, while text and imageWithInit configure their result through a lambda on a
 * fresh builder.
 */
package io.solsavex.app.ui

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import io.solsavex.app.geometry.Vector3

object UiFactory {
    enum class BlendMode {
        ADD
    }

    class FontStyle(val font: String, val fill: Int, val align: String) {

        /**
         * Compares the same three fields that hashCode combines, so equal styles also hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FontStyle) return false

            if (font != other.font) return false
            if (fill != other.fill) return false
            if (align != other.align) return false
            return true
        }

        override fun hashCode(): Int {
            var result = font.hashCode()
            result = 31 * result + fill
            result = 31 * result + align.hashCode()
            return result
        }

        override fun toString(): String {
            return "Font(font=$font, fill=$fill, align=$align)"
        }
    }

    class TextBuilder {
        var font: String = ""
        var align = ""
        var fill = 0
    }

    /**
     * The lambda runs on a fresh builder whose values are copied into the FontStyle; any field it
     * leaves unset stays empty or 0.
     */
    fun text(text: String, init: TextBuilder.() -> Unit): TextNode {
        val builder = TextBuilder()
        builder.init()
        return TextNode(text, FontStyle(builder.font, builder.fill, builder.align))
    }

    class Effects {
        class Alpha {
            val alpha: Float = 1f

        }
    }

    open class Node {
        var anchor: Vector3 = Vector3(0f, 0f)
        var position: Vector3 = Vector3(0f, 0f)
        var scale: Vector3 = Vector3(1f, 1f)

        var rotation: Float = 0f
        var width: Float = 0f
        var height: Float = 0f
        var alpha: Float = 1f

        val children = ArrayList<Node>()
        var image: TintedImage? = null
        val transforms: List<Effects.Alpha> = listOf()
        var enabled = true
        var visible = false
        open fun clearChildren() {
            children.clear()
        }

        /**
         * Only a SpriteNode can be inserted at a position; the index must lie in 0..children.size,
         * or ArrayList throws IndexOutOfBoundsException.
         */
        fun addChild(child: SpriteNode, index: Int) {
            children.add(index, child)
        }

        fun addChild(child: Node) {
            children.add(child)
        }

        /**
         * Node does not override equals, so this removes the first entry that is the same object.
         */
        fun removeChild(child: Node) {
            children.remove(child)
        }

        /**
         * Unlike clearChildren, this is not overridden, so it still empties a TextureNode's
         * children.
         */
        fun removeAll() {
            children.clear()
        }
    }

    abstract class TextureNode(texture: TintedImage) : Node() {
        val index = -1
        /**
         * Reading blend before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var blend: BlendMode

        init {
            image = texture
        }

        var positionX: Float
            get() = position.x
            set(value) {
                // Changes the existing position vector in place, so anything else holding that
                // Vector3 sees the change.
                position.x = value
            }

        var positionY: Float
            get() = position.y
            set(value) {
                position.y = value
            }

        override fun clearChildren() {
        }
    }

    class ShapeNode : Node() {
        var clipped = false

        private val start = Vector3(0f, 0f)
        private val end = Vector3(0f, 0f)
        private val startColor = Color(0f, 0f, 0f, 1f)
        private val endColor = Color(0f, 0f, 0f, 1f)
        /**
         * Reads Gdx.graphics while constructing, so libGDX graphics must be set up first; density
         * 2 or more gives 2, otherwise 1.
         */
        private val precision = if (Gdx.graphics.getDensity() >= 2) 2 else 1

        fun draw(batch: SpriteBatch, camera: Camera) {
            if (clipped)
                return
        }
    }

    class TextNode(val text: String, val font: FontStyle) : TextureNode(TintedImage())

    open class Image(val texture: ResourceName?, val region: TextureRegion? = null) {
        companion object ImageFactory {
            /**
             * fromName("ship") loads "ship.png", but texture stays null, so passing the result to
             * image gives a TintedImage with no region.
             */
            fun fromName(name: String) = Image(null, loadRegion("$name.png"))
        }
    }

    class TintedImage(
            private val name: String = "",
            val tint: Color? = null,
            region: TextureRegion? = null
    ) : Image(null, region)

    class Frames {
        class TextureFrame(texture: TintedImage, initialX: Int, initialY: Int) : TextureNode(texture) {
            var origin: Vector3 = Vector3(0f, 0f)
            var extent: Vector3 = Vector3(1f, 1f)

            init {
                // The integer coordinates are stored as floats through positionX and positionY.
                positionX = initialX.toFloat()
                positionY = initialY.toFloat()
            }
        }
    }

    fun image(base: Image): TintedImage {
        // Only texture decides the result, so a base with a region but no texture still gives an
        // empty TintedImage.
        return when (base.texture) {
            null -> TintedImage()
            else -> TintedImage(region = loadRegion(base.texture.name))
        }
    }

    // Cuts a sub-region out of the base image's region.
    fun imageWithInit(base: Image, init: IntRect.() -> Unit): TintedImage {
        val intRect = IntRect()
        intRect.init()
        // Throws NullPointerException when base has no region; left 16, top 0, width 32, height 32
        // cut a 32x32 area measured from the base region's top-left corner.
        return TintedImage(region = TextureRegion(base.region!!, intRect.left, intRect.top, intRect.width, intRect.height))
    }

    class IntRect {
        var left: Int = 0
        var top: Int = 0
        var width: Int = 0
        var height: Int = 0
    }

    class SpriteNode(texture: TintedImage) : TextureNode(texture) {
        var normal: TintedImage? = null
        var hover: TintedImage? = null
    }
}
