package io.solsavex.app.screen

import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.createScope
import io.solsavex.app.common.parseColor
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.PurchaseState
import io.solsavex.app.domain.ShowCoinsshop
import io.solsavex.app.domain.closeCoinsInfo
import io.solsavex.app.domain.closeCoinsRequired
import io.solsavex.app.screen.widget.addBackButtonWithAction
import io.solsavex.app.screen.widget.addBuyButtons
import io.solsavex.app.screen.widget.addCoinsBar
import io.solsavex.app.screen.widget.addCoinsModule
import io.solsavex.app.screen.widget.addHeader
import io.solsavex.app.screen.widget.addParagraphs
import io.solsavex.app.screen.widget.showTitledDialog

/**
 * All three coin dialogs share one layout. They differ only in the back button action, and in the
 * title.
 */
fun GameScreen.showCoinsRequired() {
    openCoinDialog("Нужны монеты") {
        closeCoinsRequired(this)
    }
}

fun GameScreen.showCoinsRequiredSkins() {
    openCoinDialog("Нужны монеты") {
        showScreen(GameScreen::screenSkinShop)
    }
}

fun GameScreen.showCoinsInfo() {
    openCoinDialog("Монеты") {
        closeCoinsInfo(this)
    }
}

/** Диалог магазина монет; [onClose] выполняется кнопкой «назад». */
private fun GameScreen.openCoinDialog(
    title: String,
    onClose: () -> Unit
) {
    createScope {
        addHeader(title)
        addParagraphs(arrayOf("Монеты нужны, чтобы купить VIP-аккаунт."), width = 370f)
        addCoinsModule()
        addCoinsBar()
        addBackButtonWithAction(onClose)
        addBuyButtons(false)
        showTitledDialog("ПРОВЕРКА ПОКУПКИ")
        addNoAdsNote()
    }
    // The menu event is logged once per opening, after the dialog scope has been built.
    AnalyticsEventMapper.onMenuEvent(ShowCoinsshop())
}

/** Подсказка об отключении рекламы, пока ничего не куплено. */
private fun SceneContext.addNoAdsNote() {
    // The note is shown only while nothing has been bought; after any purchase it is left out.
    if (!PurchaseState.hasPurchases()) {
        label {
            style {
                b = parseColor("#a7a7a7")
                a = assets().font("kabel-ultra")
            }
            a(1)
            fontSize(23.4f)
            a("Любая покупка отключает рекламу в игре навсегда!")
            place(width = 400f, height = 100f)
        }
    }
}
