/*
 * Screens of the rewarded-video flow. showVideo1Reward shows a search screen and requests the
 * Video1 ad. On success a congrats screen offers a second video, which screenSearchNextRewardVideo
 * requests as Video2, and that video's own congrats screen ends the chain. Failure leads to the
 * not-found screen or the menu. Every transition goes through configure on the same GameScreen.
 * The congrats screens read reward amounts with requireGameConfig, so a stored GameConfig is
 * required.
 */
package io.solsavex.app.screen

import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.common.subscribeWithEnv
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ClickGame2ad
import io.solsavex.app.domain.RewardManager
import io.solsavex.app.domain.ShowGame1ad
import io.solsavex.app.domain.ShowGame2ad
import io.solsavex.app.domain.ShowGameadnotfound
import io.solsavex.app.domain.Status
import io.solsavex.app.domain.VideoPlacement
import io.solsavex.app.domain.openLobby
import io.solsavex.app.infrastructure.requireGameConfig
import io.solsavex.app.ads.screen.addButton
import io.solsavex.app.ads.screen.addColoredLabel
import io.solsavex.app.ads.screen.addHeader
import io.solsavex.app.ads.screen.addHeading
import io.solsavex.app.ads.screen.addOrangeButton
import io.solsavex.app.ads.screen.addSubheading
import io.solsavex.app.ads.screen.addTitle

/**
 * Public entry for the second-video search, used by the first congrats screen.
 */
fun screenSearchNextRewardVideo(screen: GameScreen) =
    showVideo2Reward(screen)

fun showVideo1Reward(screen: GameScreen) {
    screen.createScope {
        addTitle("ПОИСК ВИДЕО")
        addOrangeButton("ОТМЕНА") {
            openLobby(env)
        }
    }

    // The search screen is drawn first. This callback replaces it with a result screen. Cancel
    // opens the lobby whether or not an ad is still pending.
    RewardManager.showRewardAd(screen, VideoPlacement.Video1).subscribeWithEnv(
        screen
    ) {
        // The show event is logged only on Success. NoReady leads to the not-found screen, and
        // every other status goes back to the lobby.
        when (it) {
            Status.Success -> {
                AnalyticsEventMapper.onAdsEvent(ShowGame1ad())
                screen.configure(::screenAdsCongratsVideo1)
            }
            Status.NoReady -> screen.configure(::screenGameEndAdsNoFound)
            else -> screen.configure(GameScreen::buildMenu)
        }
    }
}

/**
 * Shown for NoReady from either placement, and its only way out is the lobby.
 */
fun screenGameEndAdsNoFound(screen: GameScreen) {
    screen.createScope {
        addHeader("Видео не найдено")
        // trimIndent strips the common leading indentation, so the label shows three flush lines.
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

fun screenAdsCongratsVideo1(screen: GameScreen) {
    screen.createScope {
        addHeader("Поздравляем!")

        // Both amounts are read from the game config when the screen is built.
        addHeading("Тебе начислено $ ${requireGameConfig().endfreecoins_video1_reward} бесплатно!", 350)

        addHeading("Посмотри еще один ролик и получи еще:", 305)

        // The Video2 amount is offered here before the second video is watched.
        addColoredLabel("$ ${requireGameConfig().endfreecoins_video2_reward}", 261)

        addSubheading("Бесплатные монеты будут зачислены в ближайшее время", 208)

        // Offers the second video. Its congrats screen offers no further video, so the chain stops
        // there.
        addButton("ПОЛУЧИТЬ $") {
            AnalyticsEventMapper.onAdsEvent(ClickGame2ad())
            env.configure(::screenSearchNextRewardVideo)
        }

        addOrangeButton("ДАЛЕЕ") {
            openLobby(env)
        }
    }
}

/**
 * Shows only the Video2 amount and a button back to the lobby.
 */
fun screenAdsCongratsVideo2OnEnd(screen: GameScreen) {
    screen.createScope {
        addHeader("Поздравляем!")

        addHeading("Тебе начислено $ ${requireGameConfig().endfreecoins_video2_reward} бесплатно!", 268)

        addSubheading("Бесплатные монеты будут зачислены в ближайшее время", 110)

        addOrangeButton("ДАЛЕЕ") {
            openLobby(env)
        }
    }
}

/**
 * Same flow as showVideo1Reward, with the Video2 placement, the ShowGame2ad event and the Video2
 * congrats screen.
 */
private fun showVideo2Reward(screen: GameScreen) {
    screen.createScope {
        addTitle("ПОИСК ВИДЕО")
        addOrangeButton("ОТМЕНА") {
            openLobby(env)
        }
    }

    RewardManager.showRewardAd(screen, VideoPlacement.Video2).subscribeWithEnv(
        screen
    ) {
        when (it) {
            Status.Success -> {
                AnalyticsEventMapper.onAdsEvent(ShowGame2ad())
                screen.configure(::screenAdsCongratsVideo2OnEnd)
            }
            // NoReady shares the not-found screen with the first video.
            Status.NoReady -> screen.configure(::screenGameEndAdsNoFound)
            else -> screen.configure(GameScreen::buildMenu)
        }
    }
}
