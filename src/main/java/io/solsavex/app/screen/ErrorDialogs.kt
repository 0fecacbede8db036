package io.solsavex.app.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.Window
import io.solsavex.app.common.createScope
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ShowBuyError
import io.solsavex.app.domain.ShowConnectionerror
import io.solsavex.app.domain.openLobby
import io.solsavex.app.screen.widget.addBackground

fun Window.showConnectionErrorToLogin() =
    showConnectionError(this) { navigate { screenLogin(it) } }

fun Window.showConnectionErrorToSplash() =
    showConnectionError(this) { navigate { screenSplash(it) } }

fun Window.showConnectionErrorToLobby() =
    showConnectionError(this) { navigate { screenLobby(it) } }

/**
 * Logs one analytics event for each dialog shown. onDismiss runs only when the back button is
 * clicked.
 */
private fun showConnectionError(screen: Window, onDismiss: () -> Unit) {
    showErrorDialog(
        screen,
        "ОШИБКА  ПОДКЛЮЧЕНИЯ",
        "Проверьте свое подключение к сети"
    ) { onDismiss() }

    AnalyticsEventMapper.onErrorsEvent(ShowConnectionerror())
}

fun Window.showBuyError() {
    // Both buy-error dialogs log the same ShowBuyError event, so analytics cannot tell a lobby
    // return from a skin-shop return.
    showErrorDialog(this, "ОШИБКА  ПОКУПКИ", "Что-то пошло не так, попробуйте еще раз") {
        openLobby(this)
    }
    AnalyticsEventMapper.onErrorsEvent(ShowBuyError())
}

fun Window.showBuyErrorToSkinShop() {
    showErrorDialog(this, "ОШИБКА  ПОКУПКИ", "Что-то пошло не так, попробуйте еще раз") {
        navigate { screenSkinShop(it) }
    }
    AnalyticsEventMapper.onErrorsEvent(ShowBuyError())
}

/**
 * Parts are added in a fixed order: background, then message, then back button. The button is
 * therefore added last, after the 0.4 background.
 */
private fun showErrorDialog(screen: Window, title: String, message: String, action: () -> Unit) {
    screen.createScope {
        addBackground(0.4f)
        buildMessage(title, message)
        buildBackButton(action)
    }
}

private fun SceneContext.buildMessage(title: String, message: String) {
    table {
        table.g(50.0f)

        addCell {
            // The cast throws if this resource is not a Drawable.
            setDrawable(resources.getDrawable("worm_error.png") as Drawable)
            d(k() / 2, l() / 2)
            // The image cell is fixed at 288 by 240, with 25 padding below it to separate it from
            // the title.
            sizeCell(this@addCell, 288.0f, 240.0f)
            padCell(bottom = 25.0f)
        }
        packTable()

        addLabel {
            setText(title)
            setStyle(Label.LabelStyle(resources.getFont("kabel-ultra"), Color.c))
            // The title is scaled at 50, almost twice the 27 used for the message below it.
            setFontScale(this@addLabel, 50.0f)
        }
        packTable()

        addLabel {
            setText(message)
            setStyle(Label.LabelStyle(resources.getFont("kabel-medium"), Color.c))
            setFontScale(this@addLabel, 27.0f)
        }
    }
}

private fun SceneContext.buildBackButton(action: () -> Unit) {
    imageWidget {
        // normal and pressed states
        configureImageStyle {
            a = resources.getDrawable("btn_back_normal.png") as Drawable
            b = resources.getDrawable("btn_back_pressed.png") as Drawable
        }
        positionWidget(9.0f, 9.0f)
        onClick(action)
    }
}
