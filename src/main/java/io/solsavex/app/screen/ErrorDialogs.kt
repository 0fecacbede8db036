/*
 * Builds full-screen error dialogs on a GameScreen. Each public entry picks a title and message,
 * passes the action the back button runs, and then sends an error event to AnalyticsEventMapper.
 * showErrorDialog opens a scope on the screen and adds a dimmed background, a group with an image
 * and two labels, and a back button bound to that action. The analytics event is sent as soon as
 * the dialog is built, not when it is dismissed.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Label
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ShowBuyError
import io.solsavex.app.domain.ShowConnectionerror
import io.solsavex.app.domain.openLobby
import io.solsavex.app.ads.screen.addBackground

/**
 * The back button hands GameScreen::showLoginNotNowScreen to configure. The three connection
 * variants differ only in this target.
 */
fun GameScreen.showConnectionErrorToLogin() =
    showConnectionError(this) { configure(GameScreen::showLoginNotNowScreen) }

fun GameScreen.showConnectionErrorToSplash() =
    showConnectionError(this) { configure(GameScreen::routeStartup) }

fun GameScreen.showConnectionErrorToLobby() =
    showConnectionError(this) { configure(GameScreen::buildMenu) }

/**
 * Shared by the three connection variants, so each shows the same text and logs the same
 * ShowConnectionerror event.
 */
private fun showConnectionError(screen: GameScreen, onDismiss: () -> Unit) {
    showErrorDialog(
        screen,
        "ОШИБКА  ПОДКЛЮЧЕНИЯ",
        "Проверьте свое подключение к сети"
    ) { onDismiss() }

    // Logged once per call, when the dialog is shown, whether or not the user ever taps back.
    AnalyticsEventMapper.onErrorsEvent(ShowConnectionerror())
}

fun GameScreen.showBuyError() {
    showErrorDialog(this, "ОШИБКА  ПОКУПКИ", "Что-то пошло не так, попробуйте еще раз") {
        openLobby(this)
    }
    AnalyticsEventMapper.onErrorsEvent(ShowBuyError())
}

/**
 * Same text and event as showBuyError; only the back target differs, going to initSkinWindow
 * through configure.
 */
fun GameScreen.showBuyErrorToSkinShop() {
    showErrorDialog(this, "ОШИБКА  ПОКУПКИ", "Что-то пошло не так, попробуйте еще раз") {
        configure(GameScreen::initSkinWindow)
    }
    AnalyticsEventMapper.onErrorsEvent(ShowBuyError())
}

/**
 * Children are added in this order, so the message and back button come after the 0.4f background.
 */
private fun showErrorDialog(screen: GameScreen, title: String, message: String, action: () -> Unit) {
    screen.createScope {
        addBackground(0.4f)
        buildMessage(title, message)
        buildBackButton(action)
    }
}

private fun SceneContext.buildMessage(title: String, message: String) {
    wrappedGroup {
        // Keeps 50 units of padding on every side of the table's content.
        table.pad(50.0f)

        addCell {
            setDrawable(resources.getDrawable("worm_error.png"))
            setOrigin(width / 2, height / 2)
            // The image cell is fixed at 288 by 240, with 25 below to separate it from the title.
            sizeCell(288.0f, 240.0f)
            padCell(bottom = 25.0f)
        }
        nextRow()

        addLabel {
            setText(title)
            setStyle(Label.LabelStyle(resources.getFont("kabel-ultra"), Color.WHITE))
            // The title uses scale 50 and the message 27, so the title is about 1.85 times larger.
            setLabelFontScale(50.0f)
        }
        nextRow()

        addLabel {
            setText(message)
            setStyle(Label.LabelStyle(resources.getFont("kabel-medium"), Color.WHITE))
            setLabelFontScale(27.0f)
        }
    }
}

private fun SceneContext.buildBackButton(action: () -> Unit) {
    imageWidget {
        // normal and pressed states
        imageStyle {
            up = resources.getDrawable("btn_back_normal.png")
            down = resources.getDrawable("btn_back_pressed.png")
        }
        position(9.0f, 9.0f)
        // The click only invokes action; any navigation away comes from that callback.
        onClick(action)
    }
}
