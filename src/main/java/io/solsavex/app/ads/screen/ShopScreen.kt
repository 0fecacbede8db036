package io.solsavex.app.ads.screen

import com.badlogic.gdx.graphics.b as Color
import io.solsavex.app.ads.screenError
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.addSpinAction
import io.solsavex.app.common.subscribeWithHandlers
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ClickCoinspack
import io.solsavex.app.domain.CoinItem
import io.solsavex.app.domain.ShopInteractor

/**
 * The list order picks the image set for each item index, and the size is how many items are
 * requested.
 */
private val buttonNames = listOf("bigbutton", "middlebutton", "smallbutton")

fun SceneContext.show() {
    group {
        showPreloader()
        subscribeWithHandlers(
            ShopInteractor.loadStoreItems(buttonNames.size),
            { storeItems ->
                parent.z()
                // The index must stay below buttonNames.size, or loadButtonImage throws on the
                // list lookup.
                storeItems.forEachIndexed { i, item ->
                    buildShopItem(this, i, item)
                }
            },
            {
                it.printStackTrace()
                env.showWindow(::screenError)
            }
        )

        setBounds(122f, 130f, 556f, 173f)
    }
}

private fun SceneContext.showPreloader() {
    group {
        wrappedGroup {
            addCell {
                sizeCell(this, 50f, 50f)
                padCell(this, 0f, 0f, 25f, 0f)
                a(resources.c("preloader.png"))
                d(k() / 2, l() / 2)
                addSpinAction(this, .7f, 45f)
            }
            addLabel {
                a("ЗАГРУЗКА")
                a(com.badlogic.gdx.f.a.b.g.a(resources.b("kabel-ultra.fnt"), Color.c))
                setFontScale(this, 50f)
            }
        }
        setBounds(278f, 111.5f)
    }
}

private fun loadButtonImage(ctx: SceneContext, pressed: Boolean, index: Int): com.badlogic.gdx.f.a.c.l {
    // Index 1, pressed, gives "coinsshop_middlebutton_pressed.png".
    return ctx.resources.c("coinsshop_${buttonNames[index]}_${if (pressed) "pressed" else "normal"}.png")
}

private fun buildShopItem(ctx: SceneContext, index: Int, item: CoinItem) {
    ctx.labelWithFont {
        ctx.configureImageStyle(this) {
            a = loadButtonImage(ctx, pressed = false, index = index)
            b = loadButtonImage(ctx, pressed = true, index = index)
        }
        // Only items marked best get h(100f).
        if (item.best) {
            h(100f)
        }
        ctx.setFontScale(this, 30f)
        a(item.title)
        // The analytics event is sent before the purchase starts, so it is logged even if the
        // purchase fails.
        ctx.onClick(this) {
            AnalyticsEventMapper.onMenuEvent(ClickCoinspack(item.sku))
            ShopInteractor.purchaseCoins(ctx.app, ctx.env, item.sku)
        }
        e(53f)
        // d gets I()/J() times l(): 200 by 100 with l() of 53 gives 106.
        d(I() / J() * l())
        // Rows step down by 73: index 0 at 173, index 1 at 100, index 2 at 27.
        a(278f, 173f - 73 * index.toFloat(), 1)
    }
}
