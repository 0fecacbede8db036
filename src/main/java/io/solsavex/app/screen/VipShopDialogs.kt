/*
 * Builds the VIP-shop dialog in two variants whose back buttons reconfigure the screen with either
 * buildMenu or initSkinWindow. openVipDialog lists the VIP benefits and builds the back button
 * inside one createScope block, then reports a ShowVipshop menu event to AnalyticsEventMapper
 * after the block returns.
 */
package io.solsavex.app.screen

import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ShowVipshop
import io.solsavex.app.ads.screen.addBackButtonWithAction
import io.solsavex.app.ads.screen.addHeader
import io.solsavex.app.ads.screen.addParagraphs
import io.solsavex.app.ads.screen.addVipModule
import io.solsavex.app.ads.screen.buildCoinsBar
import io.solsavex.app.ads.screen.buildVipPackMenu
import io.solsavex.app.ads.screen.showTitledDialog

fun GameScreen.showVipOffer() {
    openVipDialog {
        configure(GameScreen::buildMenu)
    }
}

fun GameScreen.showVipSkinOffer() {
    openVipDialog {
        configure(GameScreen::initSkinWindow)
    }
}

/** Диалог VIP-магазина; [onClose] выполняется кнопкой «назад». */
private fun GameScreen.openVipDialog(onClose: () -> Unit) {
    createScope {
        addHeader("VIP-аккаунт")
        addParagraphs(
            arrayOf(
                "1. Начинать играть сразу длинным (300).",
                "2. Выделено золотом [YELLOW]имя[] *",
                "3. Доступ к уникальным VIP скинам!"
            ),
            -180f
        )
        addVipModule()
        // Unlike the coin dialog, this one builds the coins bar with false and lists packs through
        // buildVipPackMenu instead of showCoinPacks.
        buildCoinsBar(false)
        addBackButtonWithAction(onClose)
        buildVipPackMenu()
        showTitledDialog("ПОКУПКА")
    }
    AnalyticsEventMapper.onMenuEvent(ShowVipshop())
}
