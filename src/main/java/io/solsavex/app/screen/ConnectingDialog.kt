/*
 * Sets up a connecting screen with a background and a titled dialog, then passes this screen to
 * syncWithErrorScreen once the scope is built.
 */
package io.solsavex.app.screen

import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.domain.syncWithErrorScreen
import io.solsavex.app.ads.screen.addBackground
import io.solsavex.app.ads.screen.showTitledDialog

/** Показывает экран подключения и запускает подключение. */
fun GameScreen.showConnecting() {
    createScope {
        addBackground()
        showTitledDialog("ПОДКЛЮЧЕНИЕ...", true)
    }
    syncWithErrorScreen(this)
}
