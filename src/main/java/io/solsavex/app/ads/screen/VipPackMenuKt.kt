package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.b.k
import com.badlogic.gdx.f.a.c.l
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.subscribeLogged
import io.solsavex.app.domain.Achievement
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ClickVippack
import io.solsavex.app.domain.buyVipBonus
import io.solsavex.app.domain.getVipProducts

fun SceneContext.buildVipPackMenu() = getVipProducts(3).subscribeLogged { items ->
    for ((i, item) in items.withIndex()) {
        labelWithFont {

            configureImageStyle {
                // Only indices 0 to 2 have a button name. A fourth item throws
                // IndexOutOfBoundsException.
                a = getVipPackRegion(false, i)
                b = getVipPackRegion(true, i)
            }

            if (item.isfeatured) {
                c(0f, 0f, 0f, 100f)
            }
            setFontScale(31.2f)
            setPackLabel(item)

            // Rows are stacked 73 apart: bottoms at 273, 200 and 127 for items 0 to 2.
            alignWidgetAt(top = 53f, right = 400f, bottom = 273f - i * 73)
            onClick {
                AnalyticsEventMapper.onMenuEvent(ClickVippack(item.id))
                env.buyVipBonus(item.id)
            }
        }
    }
}

//region Helpers

private fun SceneContext.getVipPackRegion(pressed: Boolean, i: Int): l {
    val id = listOf("bigbutton", "middlebutton", "smallbutton")[i]
    val state = if (pressed) "pressed" else "normal"
    return resources.getDrawable("vipshop_${id}_$state.png")
}

private fun k.setPackLabel(item: Achievement) {
    // Renders as "title - $ score".
    a("${item.title} - $ ${item.score}")
}

//endregion
