/*
 * Builds the free-coins menu flow, where the player watches up to two rewarded videos for coins.
 * showFreeCoins shows the first offer with the Video1 reward from the game config, and its get
 * button opens a searching screen that asks RewardManager for that placement. The returned status
 * picks the next screen: Success leads to a congrats screen offering Video2, NoReady leads to the
 * no-video screen, and anything else goes to buildMenu. The Video2 branch repeats this pattern and
 * ends on a final congrats screen. Every screen also has a button that opens the lobby.
 */
package io.solsavex.app.screen

import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.common.subscribeWithEnv
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ClickMenu1ad
import io.solsavex.app.domain.ClickMenu2ad
import io.solsavex.app.domain.RewardManager
import io.solsavex.app.domain.ShowMenu1ad
import io.solsavex.app.domain.ShowMenu2ad
import io.solsavex.app.domain.ShowMenuadnotfound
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

fun GameScreen.showFreeCoins() {
    createScope {
        addHeader("Бесплатные монеты")
        addHeading("Посмотри короткий ролик и получи бесплатно", 362)
        addColoredLabel("$ ${requireGameConfig().menufreecoins_video1_reward}", 312)
        addHeading("Ты можешь посмотреть все доступные видео,\nчтобы получить еще больше монет.", 224)
        addButton("ПОЛУЧИТЬ $") {
            AnalyticsEventMapper.onAdsEvent(ClickMenu1ad())
            // The click event is logged before the screen switches, so it is recorded even if no
            // video turns out to be available.
            env.configure(::screenTimerSearchFirstRewardVideo)
        }
        addOrangeButton("НАЗАД") { openLobby(env) }
    }
}

/**
 * The searching screen is drawn first, so the player sees it and can cancel while the request
 * runs; the status then arrives through subscribeWithEnv bound to the same window.
 */
private fun screenTimerSearchFirstRewardVideo(window: GameScreen) {
    window.createScope {
        addTitle("ПОИСК ВИДЕО")
        addOrangeButton("ОТМЕНА") { openLobby(env) }
    }
    RewardManager.rewardAndSave(window, VideoPlacement.Video1).subscribeWithEnv(window) { status ->
        when (status) {

            Status.Success -> {
                AnalyticsEventMapper.onAdsEvent(ShowMenu1ad())
                window.configure(::screenTimerAdsCongratsVideo1)
            }
            Status.NoReady -> {
                AnalyticsEventMapper.onAdsEvent(ShowMenuadnotfound())
                window.configure(GameScreen::screenTimerAdsNoFound)
            }
            else -> {
                window.configure(GameScreen::buildMenu)
            }

        }
    }
}

/**
 * Both search screens land here on NoReady, which is why it is a GameScreen extension rather than
 * a private step.
 */
fun GameScreen.screenTimerAdsNoFound() {
    createScope {
        addHeader("Видео не найдено")
        addHeading("В данный момент доступного видео нет.\nВозвращайтесь через некоторое время,\nчтобы получить бесплатные монеты.", 242)
        addOrangeButton("ДАЛЕЕ") {
            openLobby(env)
        }
    }
}

/**
 * Reached only after a Video1 Success, so the first reward is reported as granted while the Video2
 * amount is offered next.
 */
private fun screenTimerAdsCongratsVideo1(window: GameScreen) {
    window.createScope {
        addHeader("Поздравляем!")
        addHeading("Тебе начислено $ ${requireGameConfig().menufreecoins_video1_reward} бесплатно!", 350)
        addHeading("Посмотри еще один ролик и получи еще:", 305)
        addColoredLabel("$ ${requireGameConfig().menufreecoins_video2_reward}", 261)
        addSubheading("Бесплатные монеты будут зачислены в ближайшее время", 208)
        addButton("ПОЛУЧИТЬ $") {
            AnalyticsEventMapper.onAdsEvent(ClickMenu2ad())
            env.configure(::screenTimerSearchNextRewardVideo)
        }
        addOrangeButton("ДАЛЕЕ") { openLobby(env) }
    }
}

/**
 * Same flow as the first search but for Video2, and Success ends the chain on the final congrats
 * screen instead of offering another video.
 */
private fun screenTimerSearchNextRewardVideo(window: GameScreen) {
    window.createScope {
        addTitle("ПОИСК ВИДЕО")
        addOrangeButton("ОТМЕНА") { openLobby(env) }
    }
    RewardManager.rewardAndSave(window, VideoPlacement.Video2).subscribeWithEnv(window) { status ->
        when (status) {
            Status.Success -> {
                AnalyticsEventMapper.onAdsEvent(ShowMenu2ad())
                window.configure(::screenAdsCongratsVideo2)
            }
            Status.NoReady -> {
                AnalyticsEventMapper.onAdsEvent(ShowMenuadnotfound())
                window.configure(GameScreen::screenTimerAdsNoFound)
            }
            else -> window.configure(GameScreen::buildMenu)
        }
    }
}

/**
 * The final screen offers no further video; its only way forward is the lobby.
 */
private fun screenAdsCongratsVideo2(window: GameScreen) {
    window.createScope {
        addHeader("Поздравляем!")
        addHeading("Тебе начислено $ ${requireGameConfig().menufreecoins_video2_reward} бесплатно!", 303)
        addHeading("Возвращайся через час, чтобы получить", 258)
        addHeading("больше бесплатных монет.", 214)
        addSubheading("Бесплатные монеты будут зачислены в ближайшее время", 110)
        addOrangeButton("ДАЛЕЕ") { openLobby(env) }
    }
}
