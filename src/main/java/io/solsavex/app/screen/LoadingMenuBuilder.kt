/*
 * Shows the loading scene: the background, then a dialog titled ЗАГРУЗКА with the flag passed as
 * true.
 */
package io.solsavex.app.screen

import io.solsavex.app.common.SceneContext
import io.solsavex.app.ads.screen.addBackground
import io.solsavex.app.ads.screen.showTitledDialog

internal object LoadingMenuBuilder : (SceneContext) -> Unit {
    override fun invoke(scene: SceneContext) {
        scene.addBackground()
        scene.showTitledDialog("ЗАГРУЗКА", true)
    }
}
