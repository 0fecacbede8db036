/*
 * Builds the game's sprite images once: the scene background, 32 food sprites cut from one sheet,
 * ball textures for each skin, the minimap pieces and the coin. ensureLoaded runs these creators
 * in order behind the ready flag, so later calls do nothing and it returns true every time. The
 * texture registry and skin list are read lazily from the GameContext on first load, not at
 * construction. ensureLoaded does not make the border images, so reading borderGray or borderRed
 * before createBorders is called throws, as for any unset lateinit.
 */
package io.solsavex.app.ball

import com.badlogic.gdx.utils.IntMap
import io.solsavex.app.Skin
import io.solsavex.app.cache.GameContext
import io.solsavex.app.cache.Util
import io.solsavex.app.cache.insertAt
import io.solsavex.app.ui.UiFactory.Image
import io.solsavex.app.ui.UiFactory.TintedImage
import io.solsavex.app.ui.UiFactory.image
import io.solsavex.app.ui.UiFactory.imageWithInit

class GameTextures(private val context: GameContext) {

  /**
   * Set only after every creator returns, so if one throws, the next call rebuilds everything.
   */
  private var ready = false

  lateinit var background: TintedImage

  lateinit var coin: TintedImage

  /**
   * Keyed by sprite index 0 to 31, matching the sprite's column in the food sheet.
   */
  val foodSprites = IntMap<TintedImage>()
  /**
   * Keyed by each Skin's id rather than its position in the skin list.
   */
  val skinTextures = IntMap<BallTextures>()

  lateinit var minimap_point: TintedImage
  lateinit var minimap_player: TintedImage
  lateinit var minimap_locator_player: TintedImage
  lateinit var minimap_locator_top: TintedImage
  lateinit var minimap_bg: TintedImage
  lateinit var minimap_bg_boost: TintedImage
  lateinit var minimap_locator: TintedImage


  lateinit var borderGray: TintedImage
  lateinit var borderRed: TintedImage

  private val imageLoader by lazy { context.textureRegistry }
  private val skins: List<Skin> by lazy { context.skins }

  /**
   * Halves the 128-pixel food cell: spriteWidth is 64, so sprite i starts at left 64 * i, and
   * sprite 31 starts at 1984.
   */
  private val scale = .5f

  fun ensureLoaded(): Boolean {
    if (!ready) {
      createBackground()
      createFood()
      createSkinTextures()
      createMinimap()
      createCoin()
      ready = true
      Util.logType("textures.maked")
      Util.logPrint("textures maked")
    }
    return true
  }


  private fun createBackground() {
    background = image(Image(imageLoader.textureMap.getSceneBackground()))
  }

  private fun createFood() {
    val spriteWidth = (128 * scale).toInt()
    val spriteTex = Image.fromName("gen_food")
    // 32 food sprites laid out side by side in one row of the sheet
    for (i in 0..31) {
      foodSprites.insertAt(i, imageWithInit(spriteTex) {
        left = spriteWidth * i
        top = 0
        width = spriteWidth
        height = spriteWidth
      })
    }
  }

  private fun createSkinTextures() {
    val skinList = skins
    for (index in skinList.indices) {
      skinTextures.insertAt(skinList[index].id, BallTextures(skinList[index]))
    }
  }


  private fun createMinimap() {
    minimap_bg = image(Image(imageLoader.textureMap.getMinimapBackground()))
    minimap_bg_boost = image(Image(imageLoader.textureMap.getBoostedMinimapBackground()))
    minimap_locator = image(Image(imageLoader.textureMap.getMinimapLocator()))

    // minimap icons are stacked vertically in the sheet, one cell each
    val cellSize = 10
    with(Image.fromName("gen_minimap")) {
      minimap_point = imageWithInit(this) {
        left = 0
        top = 0
        width = cellSize
        height = cellSize
      }
      minimap_player = imageWithInit(this) {
        left = 0
        top = cellSize
        width = cellSize
        height = cellSize
      }
      minimap_locator_player = imageWithInit(this) {
        left = 0
        top = cellSize * 2
        width = cellSize
        height = cellSize
      }
      minimap_locator_top = imageWithInit(this) {
        left = 0
        top = cellSize * 3
        width = cellSize
        height = cellSize
      }
    }
  }

  fun createBorders() {

    with(Image.fromName("gen_borderGray")) {
      borderGray = imageWithInit(this) {
        left = 0
        top = 0
        // Sized from the texture's own region, so the whole border image is used; a missing region
        // throws here.
        width = region!!.regionWidth
        height = region!!.regionHeight
      }
    }

    with(Image.fromName("gen_borderRed")) {
      borderRed = imageWithInit(this) {
        left = 0
        top = 0
        width = region!!.regionWidth
        height = region!!.regionHeight
      }
    }

  }


  private fun createCoin() {
    coin = image(Image(imageLoader.textureMap.getCoinTexture()))
  }
}
