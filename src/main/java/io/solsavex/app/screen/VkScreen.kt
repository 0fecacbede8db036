/*
 * Builds a menu with a header and subheading, four feature icons with captions, a heading, and two
 * image buttons placed around a back button. buildFeatureRows spreads any number of icon and
 * caption pairs over equal slots across 800 units. Each image button gets a trailing lambda that
 * calls a SocialActions page opener.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.common.aspectRatio
import io.solsavex.app.domain.SocialActions
import io.solsavex.app.ads.screen.addBackButton
import io.solsavex.app.ads.screen.addHeader
import io.solsavex.app.ads.screen.addHeading
import io.solsavex.app.ads.screen.addImageButton
import io.solsavex.app.ads.screen.addSubheading

fun GameScreen.showVkMenu() {
    createScope {
        addHeader("Играй на vk.com")

        addSubheading(
            "Играй на компьютере в полную версию игры на vk.com и получи доступ\n" +
            "к дополнительным возможностям:",
            356,
            Color.WHITE
        )

        buildFeatureRows(
            "playvk_feature1.png" to "Используй крутые\nбустеры и бонусы",
            "playvk_feature2.png" to "Зарабатывай опыт\nи прокачивай уровень",
            "playvk_feature3.png" to "Открывай красивые\nскины для змей",
            "playvk_feature4.png" to "Получай сундуки\nи участвуй в турнирах"
        )

        addHeading("Узнай об игре больше в официальной группе в ВКонтакте!", 105f)

        addGroupGameButton()

        addBackButton()

        addVkGameButton()
    }
}

private fun SceneContext.buildFeatureRows(vararg features: Pair<String, String>) {
    features.forEachIndexed { index, feature ->
        // Centre of this feature's equal-width slot across 800 units
        val centerX = 800f / features.size * (0.5f + index)

        sizedImage {
            setDrawable(resources.getDrawable(feature.first))
            // Height is fixed at 110 and width scales with the drawable's aspect ratio, so a 2:1
            // icon is 220 wide. The icon is centred at y 255 and its caption below it at y 162.
            alignWidget(drawable.aspectRatio() * 110f, 110f, centerX, 255f)
        }

        label {
            setText(feature.second)
            setLabelFontScale(22.099998f)
            setAlignment(Align.center)

            alignWidget(x = centerX, y = 162f)
        }
    }
}

private fun SceneContext.addVkGameButton() {
    // 1000f / 1.5f evaluates to about 666.67, and the group button's 1000f / 7.5f to about 133.33.
    addImageButton("Игры Вконтакте", "playvk_vkgames", 19f, 1000f / 1.5f) {
        SocialActions.openVkGamesPage()
    }
}

private fun SceneContext.addGroupGameButton() {
    addImageButton("Группа игры", "playvk_groupbutton", 20f, 1000f / 7.5f) {
        SocialActions.openGroupPage()
    }
}
