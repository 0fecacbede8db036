package io.solsavex.app.screen

import com.badlogic.gdx.f.a.c.f
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.Window
import io.solsavex.app.common.createScope
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ShowTutor
import io.solsavex.app.domain.openLobby
import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.screen.ui.addBackButton
import io.solsavex.app.screen.ui.addHeader
import io.solsavex.app.screen.ui.addHeading
import io.solsavex.app.screen.ui.addOrangeButton

/**
 * openLobby takes an AppContext, so this Window is cast; one that is not an AppContext throws
 * ClassCastException.
 */
fun Window.exitToMenu() = this
    .showTutorialThen { openLobby(this as AppContext) }

fun Window.showConnectionChoice() = this
    .showTutorialThen { navigate(Window::screenConnection) }

private fun Window.showTutorialThen(onContinue: () -> Unit) {
    createScope {
        addHeader("Как играть?")

        addHeading(
            title = "Используй простые правила, чтобы играть в Слизарио:",
            width = 365
        )

        addCards(
            "tutor_1.jpg" to """Ешь светящиеся точки,
                |чтобы расти""".trimMargin(),

            "tutor_2.jpg" to """Избегай столкновений
                |с другими змеями""".trimMargin(),

            "tutor_3.png" to """Подрезай соперников, из
                |которых будут выпадать точки""".trimMargin(),
        )

        addBackButton()
        // The caller's onContinue decides where the tutorial leads.
        addOrangeButton("ДАЛЕЕ", onContinue)
    }

    // Logged each time the tutorial is built, whichever way it was opened.
    AnalyticsEventMapper.onMenuEvent(ShowTutor())
}

private fun SceneContext.addCards(vararg cards: Pair<String, String>) {
    // Три карточки в ряд с отступами 16 по ширине 800.
    val cardWidth = (800f - 64f) / 3
    cards.forEachIndexed { index, (image, text) ->
        val centerX = cardWidth / 2 + 16f + index * (16f + cardWidth)
        table {
            setImage(resources.c<f>(image))
            place(cardWidth, 150f, centerX, 242f)
        }
        imageButton {
            a(text)
            setFontScale(23.4f)
            a(1)
            place(x = centerX, y = 130f)
        }
    }
}
