/*
 * Builds the VIP shop's pack buttons once getVipProducts emits. Each product gets one textButton
 * whose images come from its index in the list. The button is labelled with the product's title
 * and price. A click sends a ClickVippack analytics event and then calls buyVipBonus with the
 * product id.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.subscribeLogged
import io.solsavex.app.domain.Achievement
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ClickVippack
import io.solsavex.app.domain.buyVipBonus
import io.solsavex.app.domain.getVipProducts

fun SceneContext.buildVipPackMenu() = getVipProducts(3).subscribeLogged { items ->
    for ((i, item) in items.withIndex()) {
        textButton {

            imageStyle {
                // Only indices 0 to 2 have a button name. A fourth item throws
                // IndexOutOfBoundsException.
                up = getVipPackRegion(false, i)
                down = getVipPackRegion(true, i)
            }

            // A featured item gets 100 units of right padding, which pushes its label to the left.
            if (item.isfeatured) {
                pad(0f, 0f, 0f, 100f)
            }
            setFontScale(31.2f)
            setPackLabel(item)

            // Rows are stacked 73 apart: centres at 273, 200 and 127 for items 0 to 2.
            alignWidget(0f, 53f, 400f, 273f - i * 73)
            onClick {
                AnalyticsEventMapper.onMenuEvent(ClickVippack(item.id))
                // The analytics event is sent before the purchase starts, so it is logged even if
                // the purchase does not go through.
                buyVipBonus(env, item.id)
            }
        }
    }
}

//region Helpers

private fun SceneContext.getVipPackRegion(pressed: Boolean, index: Int): TextureRegionDrawable {
    // Index 0, 1 and 2 give the big, middle and small button images, so the first product gets the
    // largest button.
    val buttonName = listOf("bigbutton", "middlebutton", "smallbutton")[index]
    val state = if (pressed) "pressed" else "normal"
    // Example: pressed at index 1 gives vipshop_middlebutton_pressed.png.
    return resources.getDrawable("vipshop_${buttonName}_$state.png")
}

private fun TextButton.setPackLabel(item: Achievement) {
    // Renders as "title - $ price".
    setText("${item.title} - $ ${item.price}")
}

//endregion
