package io.solsavex.app.screen

import io.solsavex.app.common.Window
import io.solsavex.app.common.createScope
import io.solsavex.app.common.subscribeWithEnv
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ClickGame2ad
import io.solsavex.app.domain.RewardManager
import io.solsavex.app.domain.ShowGame1ad
import io.solsavex.app.domain.ShowGame2ad
import io.solsavex.app.domain.ShowGameadnotfound
import io.solsavex.app.domain.Status
import io.solsavex.app.domain.VideoType
import io.solsavex.app.domain.openLobby
import io.solsavex.app.infrastructure.requireGameConfig
import io.solsavex.app.screen.widgets.addButton
import io.solsavex.app.screen.widgets.addColoredLabel
import io.solsavex.app.screen.widgets.addHeader
import io.solsavex.app.screen.widgets.addHeading
import io.solsavex.app.screen.widgets.addOrangeButton
import io.solsavex.app.screen.widgets.addSubheading
import io.solsavex.app.screen.widgets.addTitle

fun screenSearchNextRewardVideo(screen: Window) =
    showVideo2Reward(screen)

fun showVideo1Reward(screen: Window) {
    createScope(screen) {
        addTitle("ПОИСК ВИДЕО")
        addOrangeButton("ОТМЕНА") {
            openLobby(env)
        }
    }

    // The search screen is drawn first. This callback replaces it with a result screen. Cancel
    // opens the lobby whether or not an ad is still pending.
    subscribeWithEnv(
        RewardManager.showRewardAd(screen, VideoType.Video1),
        screen
    ) {
        // The show event is logged only on Success. NoReady leads to the not-found screen, and
        // every other status goes back to the lobby.
        when (it) {
            Status.Success -> {
                AnalyticsEventMapper.onAdsEvent(ShowGame1ad())
                screen.navigate(::screenAdsCongratsVideo1)
            }
            Status.NoReady -> screen.navigate(::screenGameEndAdsNoFound)
            else -> screen.navigate(::screenLobby)
        }
    }
}

fun screenGameEndAdsNoFound(screen: Window) {
    createScope(screen) {
        addHeader("Видео не найдено")
        addHeading("""
                    В данный момент доступного видео нет.
                    Возвращайтесь через некоторое время,
                    чтобы получить бесплатные монеты.""".trimIndent(), 242
        )
        addOrangeButton("ДАЛЕЕ") {
            openLobby(env)
        }
    }

    // Logged after the layout is built, each time this screen opens.
    AnalyticsEventMapper.onAdsEvent(ShowGameadnotfound())
}

fun screenAdsCongratsVideo1(screen: Window) {
    createScope(screen) {
        addHeader("Поздравляем!")

        // Both amounts are read from the game config when the screen is built.
        addHeading("Тебе начислено $ ${requireGameConfig().endfreecoins_video1_reward} бесплатно!", 350)

        addHeading("Посмотри еще один ролик и получи еще:", 305)

        addColoredLabel("$ ${requireGameConfig().endfreecoins_video2_reward}", 261)

        addSubheading("Бесплатные монеты будут зачислены в ближайшее время", 208)

        // Offers the second video. Its congrats screen offers no further video, so the chain stops
        // there.
        addButton("ПОЛУЧИТЬ $") {
            AnalyticsEventMapper.onAdsEvent(ClickGame2ad())
            env.navigate(::screenSearchNextRewardVideo)
        }

        addOrangeButton("ДАЛЕЕ") {
            openLobby(env)
        }
    }
}

fun screenAdsCongratsVideo2OnEnd(screen: Window) {
    createScope(screen) {
        addHeader("Поздравляем!")

        addHeading("Тебе начислено $ ${requireGameConfig().endfreecoins_video2_reward} бесплатно!", 268)

        addSubheading("Бесплатные монеты будут зачислены в ближайшее время", 110)

        addOrangeButton("ДАЛЕЕ") {
            openLobby(env)
        }
    }
}

private fun showVideo2Reward(screen: Window) {
    createScope(screen) {
        addTitle("ПОИСК ВИДЕО")
        addOrangeButton("ОТМЕНА") {
            openLobby(env)
        }
    }

    subscribeWithEnv(
        RewardManager.showRewardAd(screen, VideoType.Video2),
        screen
    ) {
        when (it) {
            Status.Success -> {
                AnalyticsEventMapper.onAdsEvent(ShowGame2ad())
                screen.navigate(::screenAdsCongratsVideo2OnEnd)
            }
            Status.NoReady -> screen.navigate(::screenGameEndAdsNoFound)
            else -> screen.navigate(::screenLobby)
        }
    }
}
