/*
 * Draws a panel near the top-left of the stage's viewport with score, place out of player count
 * and, when inAccount, coins eaten. The values are read from getUserInfo on every frame. One label
 * is reused: its text and position are reset before each row is drawn. inAccount picks the texture
 * and its height: 75 units with three rows, otherwise 52 with two.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.viewport.Viewport
import io.solsavex.app.GameMetrics
import io.solsavex.app.cache.parseColor

class UserInfoPanel(
    private val inAccount: Boolean,
    private val getUserInfo: () -> GameMetrics
) : WidgetGroup() {

    private val titleFont = BitmapFont(Gdx.files.internal("font-bold.fnt"))
    private val infoLabel: Label = Label("", Label.LabelStyle(titleFont, parseColor("ffffe5"))).apply {
        setAlignment(Align.left)
        setFontScale(0.4f)
    }

    private val panelImage = Texture(if (inAccount) "infoblock_inaccount.png" else "game_noac_datapanel.png")
    private val panelBounds = Rectangle(5f, 5f, 110f, 75f)

    init {
        setSize(800f, 480f)
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        super.draw(batch, parentAlpha)

        val result = getUserInfo()
        // Nothing is drawn, including the panel image, while score (length) or playerCount is zero.
        if (result.score != 0 && result.playerCount != 0) {
            val viewport: Viewport = getStage().viewport

            val leftX = panelBounds.x
            // With a 480-high world, topY is 480 - 5 - 75 = 400, so the length row sits at 461 and
            // the place row at 437.
            val topY = viewport.worldHeight - panelBounds.y - panelBounds.height
            // The length row sits 61 above topY and the place row 37 above it, so the rows are 24
            // apart. The coins row keeps that spacing below.
            val lengthRowY = topY + 61f
            val placeRowY = viewport.worldHeight - panelBounds.y - panelBounds.height + 37f

            // The image's bottom is worldHeight - 5 - height, so its top edge always stays 5 below
            // the world's top. For example, a 75-tall image in a 480-high world spans 400 to 475.
            batch.draw(panelImage,
                    leftX,
                    viewport.worldHeight - panelBounds.y - (if (inAccount) 75f else 52f),
                    panelBounds.width,
                    if (inAccount) 75f else 52f)

            infoLabel.setText("" + result.score)
            infoLabel.setPosition(leftX + 35f, lengthRowY)
            infoLabel.draw(batch, 1f)

            infoLabel.setText("" + result.place + " из " + result.playerCount)
            infoLabel.setPosition(leftX + 35f, placeRowY)
            infoLabel.draw(batch, 1f)

            if (inAccount) {
                infoLabel.setText("" + result.coinsEaten)
                // This puts the coins row at 413 in a 480-high world.
                infoLabel.setPosition(leftX + 35f, placeRowY - 24f)
                infoLabel.draw(batch, 1f)
            }

        }
    }

}
