package io.solsavex.app.screen

import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.domain.startConnecting
import io.solsavex.app.screen.widget.addBackground
import io.solsavex.app.screen.widget.showTitledDialog

/** Показывает экран подключения и запускает подключение. */
fun GameScreen.showConnecting() {
    createScope {
        addBackground()
        showTitledDialog("ПОДКЛЮЧЕНИЕ...", true)
    }
    // This is called after the dialog is shown, so the connecting screen is already up when
    // connecting starts.
    startConnecting(this)
}
