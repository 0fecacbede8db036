/*
 * Fills a scene with a background, a prompt asking whether to post the new record on the wall, a
 * share button and a cancel button, and both buttons end by opening the lobby.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.graphics.Color
import io.solsavex.app.common.SceneContext
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ClickSharenewrecord
import io.solsavex.app.domain.SocialActions
import io.solsavex.app.domain.openLobby
import io.solsavex.app.ads.screen.addBackground
import io.solsavex.app.ads.screen.addOrangeButton
import io.solsavex.app.ads.screen.addStyledLabel

internal object ResetDialogBuilder {

    fun buildDialogContent(scene: SceneContext) {
        scene.addBackground()
        scene.addStyledLabel(
            "РАЗМЕСТИТЬ ЗАПИСЬ О НОВОМ\nРЕКОРДЕ НА СТЕНЕ?",
            Color.WHITE,
            295f
        )
        // Logs the share click for analytics, shares the best length and then returns to the
        // lobby.
        scene.addShareButton {
            AnalyticsEventMapper.onGameEvent(ClickSharenewrecord())
            SocialActions.shareBestLength()
            openLobby(scene.env)
        }
        scene.addOrangeButton("ОТМЕНА") { openLobby(scene.env) }
    }
}
