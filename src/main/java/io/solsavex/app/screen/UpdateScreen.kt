package io.solsavex.app.screen

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import io.solsavex.app.common.Window
import io.solsavex.app.common.setScreen
import io.solsavex.app.domain.openStorePage
import io.solsavex.app.screen.widgets.addBackground
import io.solsavex.app.screen.widgets.addButton
import io.solsavex.app.screen.widgets.addColoredLabel
import io.solsavex.app.screen.widgets.addTitle

fun Window.showUpdateScreen() {
    // No back button is added; the only choices are opening the store page or quitting the app.
    setScreen {
        addBackground()
        addTitle("ОБНОВИТЕ ИГРУ", Color.WHITE, 350f)
        addColoredLabel("Чтобы играть, скачайте новую версию:", 300f)
        textButton {
            style {
                up = getResources()["google-play-button_normal.png"]
                down = getResources()["google-play-button_pressed.png"]
            }
            bounds(250f, 75f, 400f, 188f)
            onClick {
                openStorePage()
            }
        }
        addButton {
            Gdx.app.exit()
        }
    }
}
