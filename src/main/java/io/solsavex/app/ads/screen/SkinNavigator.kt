/*
 * Asks the skin repository to switch skin in the given direction. If it reports Unchanged, the
 * press is logged as a skin-shop click and the skin window opens instead.
 */
package io.solsavex.app.ads.screen

import io.solsavex.app.common.Direction
import io.solsavex.app.common.GameScreen
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.SkinRepository
import io.solsavex.app.domain.SkinshopClick
import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.screen.initSkinWindow

internal object SkinNavigator {

    fun handleDirection(env: AppContext, direction: Direction) {
        val result = SkinRepository.switchSkin(env.eventHub, direction)
        if (result == SkinRepository.SkinSwitchResult.Unchanged) {
            AnalyticsEventMapper.onMenuEvent(SkinshopClick)
            env.configure(GameScreen::initSkinWindow)
        }
    }

}
