package io.solsavex.app.ads.screen

import io.solsavex.app.ads.screenSkinShop
import io.solsavex.app.common.Direction
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.SkinRepository
import io.solsavex.app.domain.SkinshopClick
import io.solsavex.app.infrastructure.AppContext

internal object SkinNavigator {

    fun handleDirection(env: AppContext, direction: Direction) {
        val result = SkinRepository.switchSkin(env.eventHub, direction)
        // When switchSkin reports Unchanged, the direction opens the skin shop instead, logging
        // the click first.
        if (result == SkinRepository.SkinSwitchResult.Unchanged) {
            AnalyticsEventMapper.onMenuEvent(SkinshopClick)
            env.setScreenBuilder { context -> screenSkinShop(context) }
        }
    }

}
