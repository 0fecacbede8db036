/*
 * Builds the coin-shop dialog in three variants that differ only in their title and in what the
 * back button leads to. Each public entry point passes a back action to openCoinDialog. That
 * function assembles every widget inside one createScope block and then reports a ShowCoinsshop
 * menu event to AnalyticsEventMapper. The no-ads hint is the last widget and appears only while
 * PurchaseState reports no purchases.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.createScope
import io.solsavex.app.common.parseHexColor
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.PurchaseState
import io.solsavex.app.domain.ShowCoinsshop
import io.solsavex.app.domain.openBuyVip
import io.solsavex.app.domain.openLobby
import io.solsavex.app.ads.screen.addBackButtonWithAction
import io.solsavex.app.ads.screen.addVipModule
import io.solsavex.app.ads.screen.buildCoinsBar
import io.solsavex.app.ads.screen.addHeader
import io.solsavex.app.ads.screen.addParagraphs
import io.solsavex.app.ads.screen.showCoinPacks
import io.solsavex.app.ads.screen.showTitledDialog

/**
 * Going back from this variant calls openBuyVip with this screen, so the player returns to the VIP
 * purchase flow.
 */
fun GameScreen.showCoinsRequired() {
    openCoinDialog("Нужны монеты") {
        openBuyVip(this)
    }
}

fun GameScreen.showCoinsRequiredSkins() {
    openCoinDialog("Нужны монеты") {
        configure(GameScreen::initSkinWindow)
    }
}

fun GameScreen.showCoinsInfo() {
    openCoinDialog("Монеты") {
        openLobby(this)
    }
}

/** Диалог магазина монет; [onClose] выполняется кнопкой «назад». */
private fun GameScreen.openCoinDialog(
    title: String,
    onClose: () -> Unit
) {
    createScope {
        addHeader(title)
        addParagraphs(arrayOf("Монеты нужны, чтобы купить VIP-аккаунт."), top = 370f)
        addVipModule()
        buildCoinsBar()
        addBackButtonWithAction(onClose)
        showCoinPacks()
        showTitledDialog("ПРОВЕРКА ПОКУПКИ")
        addNoAdsNote()
    }
    // The event is sent after the scope block returns, once per call, whichever variant opened the
    // dialog.
    AnalyticsEventMapper.onMenuEvent(ShowCoinsshop())
}

/** Подсказка об отключении рекламы, пока ничего не куплено. */
private fun SceneContext.addNoAdsNote() {
    // Once hasPurchases() turns true, the hint is no longer added the next time the dialog is
    // built.
    if (!PurchaseState.hasPurchases()) {
        label {
            configure {
                fontColor = parseHexColor("#a7a7a7")
                font = resources.getFont("kabel-ultra")
            }
            setAlignment(Align.center)
            setLabelFontScale(23.4f)
            setText("Любая покупка отключает рекламу в игре навсегда!")
            alignWidget(x = 400f, y = 100f)
        }
    }
}
