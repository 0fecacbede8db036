package io.solsavex.app.screen

import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.Window
import io.solsavex.app.common.setScreen
import io.solsavex.app.common.subscribeQuietly
import io.solsavex.app.domain.AchievementManager
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.LoginClick
import io.solsavex.app.domain.LoginFlow
import io.solsavex.app.domain.NoAction
import io.solsavex.app.domain.getLoginRewardAmount
import io.solsavex.app.screen.widgets.addBackButton
import io.solsavex.app.screen.widgets.addBackButtonWithAction
import io.solsavex.app.screen.widgets.addHeader
import io.solsavex.app.screen.widgets.addPanel
import io.solsavex.app.screen.widgets.addParagraphs
import io.solsavex.app.screen.widgets.showTitledDialog

fun Window.showLoginNotNowScreen() {
    setScreen {
        addPanel()
        showLoginPrompt()
        // Declining navigates to the lobby instead of returning to the previous screen.
        addBackButtonWithAction("НЕ СЕЙЧАС", 55f) {
            window.navigate(Window::screenLobby)
        }
        showTitledDialog("АВТОРИЗАЦИЯ")
    }
}

fun Window.showLoginPromptScreen() {
    setScreen {
        addHeader("Войдите в аккаунт")
        addParagraphs(
            "Войдите в аккаунт ВКонтакте, чтобы играть вместе с друзьями",
            "и получить доступ ко всем возможностям.")
        // Passes -4 so every widget of the prompt sits 4 units lower than in the not-now layout.
        showLoginPrompt(-4f)
        addBackButton()
        showTitledDialog("АВТОРИЗАЦИЯ")
    }
}

private fun SceneContext.showLoginPrompt(yOffset: Float = 0f) {
    // Without a first-login reward the reward line is left out
    when (getLoginRewardAmount()) {
        0 -> buildCompactLogin(yOffset)
        else -> buildFullLogin(yOffset)
    }
}

private fun SceneContext.buildCompactLogin(yOffset: Float) {
    group {
        image(getResources()["login_bigmask.png"])
        positionWidget(34f, 49f + yOffset, 70f)
    }
    addLoginButton(yOffset)
    label {
        setText("- ИГРАЙ С ДРУЗЬЯМИ ИЗ ВКОНТАКТЕ\n- СОХРАНЯЙ СВОЙ ПРОГРЕСС")
        setAlignment(Align.center)
        fontSize(22f)
        positionWidget(0f, 39f + yOffset)
    }
}

private fun SceneContext.buildFullLogin(yOffset: Float) {
    group {
        image(getResources()["login_bigmask.png"])
        positionWidget(42f, 45.5f + yOffset, 70f)
    }
    addLoginButton(yOffset)
    // Three lines spaced 6 apart around s; with yOffset -4 they land at y 37, 31 and 25.
    val s = 35 + yOffset
    addText("- ИГРАЙ С ДРУЗЬЯМИ ИЗ ВКОНТАКТЕ", s + 6)
    // Only reached when showLoginPrompt saw a nonzero reward, so the printed amount is never 0.
    addText("- \$ ${getLoginRewardAmount()} ЗА ПЕРВЫЙ ВХОД", s)
    addText("- СОХРАНЯЙ СВОЙ ПРОГРЕСС", s - 6)
}

private fun SceneContext.addText(text: String, y: Float) {
    label {
        setText(text)
        setAlignment(Align.center)
        fontSize(22f)
        positionWidget(0f, y)
    }
}

private fun SceneContext.addLoginButton(yOffset: Float) {
    textButton {
        style {
            up = getResources()["btn_biglogin_normal.png"]
            down = getResources()["btn_biglogin_pressed.png"]
        }
        positionWidget(19f, 55f + yOffset)
        // Analytics and the achievement are issued before LoginFlow.start, so they fire on every
        // click whether or not login succeeds.
        onClick {
            AnalyticsEventMapper.instance.onMenuEvent(LoginClick(LoginClick.LoginOrigin.login))
            subscribeQuietly(AchievementManager.unlock(NoAction.instance))
            LoginFlow.start(window)
        }
    }
}
