package io.solsavex.app.ball

import com.badlogic.gdx.graphics.g2d.TextureRegion
import io.solsavex.app.Skin
import io.solsavex.app.ui.UiFactory

/**
 * sheet, when given, is the already loaded skin_<id>.png (the lobby's cached one); otherwise the sheet is loaded here.
 */
class BallTextures(private val skin: Skin, private val sheet: TextureRegion? = null) {

    private lateinit var base: UiFactory.Image

    lateinit var maskedTexture: UiFactory.TintedImage

    lateinit var maskedGoldTexture: UiFactory.TintedImage

    lateinit var visorTexture: UiFactory.TintedImage

    private val scale = 2

    private val textures: List<ArrayList<UiFactory.TintedImage>> = listOf(ArrayList(), ArrayList())

    /**
     * Ball cells are 32 pixels and visors 20.
     */
    private val ballSize = 64 / scale

    private val visorSize = 40 / scale

    private lateinit var skinBalls: IntArray

    private lateinit var skinMiniballs: IntArray

    init {
        loadSkinData()
        buildTextures()
    }

    private fun loadSkinData() {
        skinBalls = skin.balls

        skinMiniballs = skin.miniballs

        base = if (sheet != null) UiFactory.Image(null, sheet) else UiFactory.Image.fromName("skin_" + skin.id)
    }

    // Cuts the per-ball regions (normal and gold rows) plus the masked and visor regions out of the skin sheet
    private fun buildTextures() {
        val size = ballSize
        val balls = skinBalls

        // Row 0 holds normal balls and row 1 (top = size) gold ones. Cell i sets left = (i + 1) *
        // size with width = -size, so i = 2 gives 96.
        for (i in 0 until balls.size) {
            val ballTexture = UiFactory.imageWithInit(base) {
                left = i * size + size
                top = 0
                width = -size
                height = size
            }
            val goldBallTexture = UiFactory.imageWithInit(base) {
                left = i * size + size
                top = size
                width = -size
                height = size
            }

            textures[0].add(ballTexture)
            textures[1].add(goldBallTexture)
        }

        maskedTexture = UiFactory.imageWithInit(base) {
            // The masked cell sits just after the ball cells, so five balls give left 160.
            left = skinBalls.size * size
            top = 0
            width = size
            height = size
        }

        maskedGoldTexture = UiFactory.imageWithInit(base) {
            left = skinBalls.size * size
            top = size
            width = size
            height = size
        }

        visorTexture = UiFactory.imageWithInit(base) {
            left = skinBalls.size * size + visorSize
            top = 0
            width = -visorSize
            height = visorSize
        }
    }

    /**
     * Index 0 is used only when ballIndex <= 0. Higher values cycle over 1..size-1, so with five
     * balls 5 maps to 1. mode selects row 0 or 1; any other value throws, and a one-ball skin
     * divides by zero.
     */
    fun getTexture(ballIndex: Int, mode: Int): UiFactory.TintedImage {
        val index: Int
        if (ballIndex > 0) {
            index = (ballIndex - 1) % (skinBalls.size - 1) + 1
        } else {
            index = 0
        }

        return textures[mode][index]
    }
}
