/*
 * Builds an update screen with a background, a title, a prompt label and two actions. The store
 * button calls openStorePage, and the exit button shuts down the application through libGDX.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.domain.openStorePage
import io.solsavex.app.ads.screen.addBackground
import io.solsavex.app.ads.screen.addButton
import io.solsavex.app.ads.screen.addColoredLabel
import io.solsavex.app.ads.screen.addStyledLabel

fun GameScreen.showUpdateScreen() {
    createScope {
        addBackground()
        addStyledLabel("ОБНОВИТЕ ИГРУ", Color.WHITE, 350f)
        addColoredLabel("Чтобы играть, скачайте новую версию:", 300f)
        imageWidget {
            imageStyle {
                up = resources.getDrawable("google-play-button_normal.png")
                down = resources.getDrawable("google-play-button_pressed.png")
            }
            alignWidget(250f, 75f, 400f, 188f)
            onClick {
                openStorePage()
            }
        }
        addButton("ВЫЙТИ") {
            // The app closes instead of moving to another screen.
            Gdx.app.exit()
        }
    }
}
