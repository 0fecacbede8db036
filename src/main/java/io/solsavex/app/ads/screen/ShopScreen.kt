/*
 * Shows the coin shop: a spinning preloader with a label while ShopInteractor loads the store
 * items, then one image button per item, stacked vertically. The number of items requested is the
 * size of buttonNames, and each item's index picks both its button images and its vertical offset.
 * Clicking a button logs an analytics event and starts a purchase for that item's sku. If loading
 * fails, the stack trace is printed and the screen is switched to the connection-error lobby.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.addSpinAction
import io.solsavex.app.common.onClick
import io.solsavex.app.common.subscribeWithHandlers
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ClickCoinspack
import io.solsavex.app.domain.CoinItem
import io.solsavex.app.domain.ShopInteractor
import io.solsavex.app.screen.showConnectionErrorToLobby

/**
 * Order matters: index 0 takes the bigbutton images and is placed highest, and an item index of 3
 * or more would fall outside this list.
 */
private val buttonNames = listOf("bigbutton", "middlebutton", "smallbutton")

fun SceneContext.showCoinPacks() {
    group {
        showPreloader()
        ShopInteractor.instance.loadStoreItems(buttonNames.size).subscribeWithHandlers(
            { storeItems ->
                parent.clearChildren()
                storeItems.forEachIndexed { i, item ->
                    buildShopItem(this, i, item)
                }
            },
            {
                it.printStackTrace()
                env.configure(GameScreen::showConnectionErrorToLobby)
            }
        )

        // These bounds belong to the outer group and are set right after the load is started,
        // before any result arrives.
        setBounds(122f, 130f, 556f, 173f)
    }
}

private fun SceneContext.showPreloader() {
    group {
        wrappedGroup {
            addCell {
                sizeCell(50f, 50f)
                padCell(0f, 0f, 25f, 0f)
                setDrawable(resources.getDrawable("preloader.png"))
                setOrigin(width / 2, height / 2)
                addSpinAction(.7f, 45f)
            }
            addLabel {
                setText("ЗАГРУЗКА")
                setStyle(Label.LabelStyle(resources.getFont("kabel-ultra.fnt"), Color.WHITE))
                setLabelFontScale(50f)
            }
        }
        setBounds(278f, 111.5f)
    }
}

private fun loadButtonImage(ctx: SceneContext, pressed: Boolean, index: Int): TextureRegionDrawable {
    // Example: index 1 with pressed true loads "coinsshop_middlebutton_pressed.png".
    return ctx.resources.getDrawable("coinsshop_${buttonNames[index]}_${if (pressed) "pressed" else "normal"}.png")
}

private fun buildShopItem(ctx: SceneContext, index: Int, item: CoinItem) {
    ctx.textButton {
        ctx.run { imageStyle {
            up = loadButtonImage(ctx, pressed = false, index = index)
            down = loadButtonImage(ctx, pressed = true, index = index)
        } }
        // Only items marked best get padRight(100f).
        if (item.best) {
            padRight(100f)
        }
        ctx.run { setFontScale(30f) }
        setText(item.title)
        onClick {
            AnalyticsEventMapper.onMenuEvent(ClickCoinspack(item.sku))
            // The purchase receives the app and env from the same context that built the button.
            ShopInteractor.instance.purchaseCoins(ctx.app, ctx.env, item.sku)
        }
        setHeight(53f)
        // width is prefWidth/prefHeight times height: 200 by 100 with height 53 gives 106.
        setWidth(prefWidth / prefHeight * height)
        // With Align.center, this point is the button's centre: x stays at 278 and y is 173, 100
        // and 27 for indices 0, 1 and 2.
        setPosition(278f, 173f - 73 * index.toFloat(), Align.center)
    }
}
