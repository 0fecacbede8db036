/*
 * Builds a tutorial screen with three picture-and-caption cards. Two entry points share it and
 * differ only in what the continue button does: one opens the lobby, the other configures the
 * connecting screen. The scene is built first, and a ShowTutor menu event is reported after it.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ShowTutor
import io.solsavex.app.domain.openLobby
import io.solsavex.app.ads.screen.addBackButton
import io.solsavex.app.ads.screen.addHeader
import io.solsavex.app.ads.screen.addHeading
import io.solsavex.app.ads.screen.addOrangeButton

fun GameScreen.showTutorialThenLobby() = this
    .showTutorialThen { openLobby(this) }

fun GameScreen.showTutorialThenConnect() = this
    .showTutorialThen { configure(GameScreen::showConnecting) }

private fun GameScreen.showTutorialThen(onContinue: () -> Unit) {
    createScope {
        addHeader("Как играть?")

        addHeading(
            title = "Используй простые правила, чтобы играть в Слизарио:",
            top = 365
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
        addOrangeButton("ДАЛЕЕ", onContinue)
    }

    AnalyticsEventMapper.onMenuEvent(ShowTutor())
}

private fun SceneContext.addCards(vararg cards: Pair<String, String>) {
    // Три карточки в ряд с отступами 16 по ширине 800.
    val cardWidth = (800f - 64f) / 3
    cards.forEachIndexed { index, (image, text) ->
        val centerX = cardWidth / 2 + 16f + index * (16f + cardWidth)
        sizedImage {
            setDrawable(resources.getDrawable(image))
            // Each image is card-wide and 150 high, placed at y 242, above its caption at y 130.
            alignWidget(cardWidth, 150f, centerX, 242f)
        }
        label {
            setText(text)
            setLabelFontScale(23.4f)
            setAlignment(Align.center)
            alignWidget(x = centerX, y = 130f)
        }
    }
}
