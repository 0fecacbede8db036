package io.solsavex.app.screen

import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ShowVipshop
import io.solsavex.app.screen.widget.CoinsBarMode
import io.solsavex.app.screen.widget.addBackButtonWithAction
import io.solsavex.app.screen.widget.addBuyButtons
import io.solsavex.app.screen.widget.addCoinsBar
import io.solsavex.app.screen.widget.addHeader
import io.solsavex.app.screen.widget.addParagraphs
import io.solsavex.app.screen.widget.addVipModule
import io.solsavex.app.screen.widget.showTitledDialog

/**
 * Both VIP entry points share one dialog. They differ only in the screen the back button returns
 * to.
 */
fun GameScreen.showVipOffer() {
    openVipDialog {
        showScreen(GameScreen::screenLobby)
    }
}

fun GameScreen.showVipSkinOffer() {
    openVipDialog {
        showScreen(GameScreen::screenSkinShop)
    }
}

/** Диалог VIP-магазина; [onClose] выполняется кнопкой «назад». */
private fun GameScreen.openVipDialog(onClose: () -> Unit) {
    createScope {
        addHeader("VIP-аккаунт")
        addParagraphs(
            arrayOf(
                "1. Начинать играть сразу длинны (300).",
                "2. Выделенно золотом [YELLOW]имя[] *",
                "3. Доступ к уникальным VIP скинам!"
            ),
            -180f
        )
        addVipModule()
        // Read-only here, unlike the coin dialogs, which use the default mode.
        addCoinsBar(CoinsBarMode.Readonly)
        addBackButtonWithAction(onClose)
        addBuyButtons()
        showTitledDialog("ПОКУПКА")
    }
    // The menu event is logged once per opening, after the dialog is built.
    AnalyticsEventMapper.onMenuEvent(ShowVipshop())
}
