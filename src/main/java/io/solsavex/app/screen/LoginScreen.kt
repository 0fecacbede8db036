/*
 * Builds two login dialogs for a GameScreen inside createScope, each finished by showTitledDialog:
 * one offers login or a decline button that opens the menu, the other adds a header, explanatory
 * paragraphs and a back button. Both delegate the shared part to showLoginPrompt. It reads the
 * pending first-login reward and picks a compact layout without a reward line or a full layout
 * with one. Each layout places the mask image, the login button and centered text, all shifted
 * vertically by yOffset.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.common.subscribeQuietly
import io.solsavex.app.domain.AchievementManager
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.LoginClick
import io.solsavex.app.domain.NoAction
import io.solsavex.app.domain.ScreenRouter
import io.solsavex.app.domain.getPendingLoginReward
import io.solsavex.app.ads.screen.addBackButton
import io.solsavex.app.ads.screen.addOrangeButton
import io.solsavex.app.ads.screen.addHeader
import io.solsavex.app.ads.screen.addLogo
import io.solsavex.app.ads.screen.addParagraphs
import io.solsavex.app.ads.screen.showTitledDialog

fun GameScreen.showLoginNotNowScreen() {
    createScope {
        addLogo()
        showLoginPrompt()
        // Declining passes GameScreen::buildMenu to env.configure.
        addOrangeButton("НЕ СЕЙЧАС") {
            env.configure(GameScreen::buildMenu)
        }
        showTitledDialog("АВТОРИЗАЦИЯ")
    }
}

fun GameScreen.showLoginPromptScreen() {
    createScope {
        addHeader("Войдите в аккаунт")
        addParagraphs(arrayOf(
            "Войдите в аккаунт ВКонтакте, чтобы играть вместе с друзьями",
            "и получить доступ ко всем возможностям."))
        // With -4 every prompt element sits 4 units lower than in the not-now dialog; the login
        // button, for example, moves from y 55 to 51.
        showLoginPrompt(-4f)
        addBackButton()
        showTitledDialog("АВТОРИЗАЦИЯ")
    }
}

/**
 * The default offset of 0 keeps the base coordinates used by the not-now dialog.
 */
private fun SceneContext.showLoginPrompt(yOffset: Float = 0f) {
    // Without a first-login reward the reward line is left out
    when (getPendingLoginReward()) {
        0 -> buildCompactLogin(yOffset)
        else -> buildFullLogin(yOffset)
    }
}

/**
 * The mask sits at (34, 49) and the label at y 39, both plus yOffset; both bullet points share one
 * two-line label instead of separate addText calls.
 */
private fun SceneContext.buildCompactLogin(yOffset: Float) {
    sizedImage {
        setDrawable(resources.getDrawable("login_bigmask.png"))
        position(34f, 49f + yOffset, 70f)
    }
    addLoginButton(yOffset)
    label {
        setText("- ИГРАЙ С ДРУЗЬЯМИ ИЗ ВКОНТАКТЕ\n- СОХРАНЯЙ СВОЙ ПРОГРЕСС")
        setAlignment(Align.center)
        setLabelFontScale(22f)
        position(0f, 39f + yOffset)
    }
}

/**
 * Unlike the compact layout, the mask is moved to (42, 45.5) and each line is its own label, so
 * the reward line can sit between the other two.
 */
private fun SceneContext.buildFullLogin(yOffset: Float) {
    sizedImage {
        setDrawable(resources.getDrawable("login_bigmask.png"))
        position(42f, 45.5f + yOffset, 70f)
    }
    addLoginButton(yOffset)
    // Three lines spaced 6 apart around middleY; with yOffset -4 they land at y 37, 31 and 25.
    val middleY = 35 + yOffset
    addText("- ИГРАЙ С ДРУЗЬЯМИ ИЗ ВКОНТАКТЕ", middleY + 6)
    // The reward is read again here rather than reusing the value checked in showLoginPrompt.
    addText("- \$ ${getPendingLoginReward()} ЗА ПЕРВЫЙ ВХОД", middleY)
    addText("- СОХРАНЯЙ СВОЙ ПРОГРЕСС", middleY - 6)
}

/**
 * Uses the same center alignment and 22 font scale as the compact label, so text in both layouts
 * looks alike.
 */
private fun SceneContext.addText(text: String, y: Float) {
    label {
        setText(text)
        setAlignment(Align.center)
        setLabelFontScale(22f)
        position(0f, y)
    }
}

/**
 * Both layouts share this button at x 19 and y 55 plus yOffset.
 */
private fun SceneContext.addLoginButton(yOffset: Float) {
    imageWidget {
        imageStyle {
            up = resources.getDrawable("btn_biglogin_normal.png")
            down = resources.getDrawable("btn_biglogin_pressed.png")
        }
        position(19f, 55f + yOffset)
        // Analytics and the achievement are issued before the login starts, so they fire on every
        // click whether or not login succeeds.
        onClick {
            AnalyticsEventMapper.onMenuEvent(LoginClick(LoginClick.LoginOrigin.login))
            AchievementManager.unlock(NoAction).subscribeQuietly()
            ScreenRouter.openLobbyOrLoginError(env)
        }
    }
}
