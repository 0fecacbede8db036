/*
 * Fills the control-settings screen with a header, the Classic card in the left column, the
 * JoyStick card in the right column and a button that opens the lobby. It is a scene-building
 * function, which showControlsScreen passes to createScope.
 */
package io.solsavex.app.screen

import io.solsavex.app.common.SceneContext
import io.solsavex.app.domain.ControlType
import io.solsavex.app.domain.openLobby
import io.solsavex.app.ads.screen.addHeader
import io.solsavex.app.ads.screen.addOrangeButton

internal object ControlsMenuBuilder : (SceneContext) -> Unit {
    override fun invoke(scene: SceneContext) {
        with(scene) {
            addHeader("Управление")

            // trimMargin strips the leading whitespace and the | from each line and drops the
            // blank final line before the closing quotes.
            addControlOption(
                appContext = scene.env,
                title = "Классический",
                description = """Тапай на экран, чтобы
                        |управлять змеей. Используй
                        |двойной тап для ускорения.
                """.trimMargin(),
                type = ControlType.Classic,
            )

            addControlOption(
                appContext = scene.env,
                title = "Джойстик",
                description = """Джойстик появляется при первом
                        |тапе в любом месте. Нажимай
                        |второй рукой для ускорения.
                """.trimMargin(),
                type = ControlType.JoyStick,
            )

            addOrangeButton(
                title = "ДАЛЕЕ",
                action = { openLobby(scene.env) }
            )
        }
    }
}
