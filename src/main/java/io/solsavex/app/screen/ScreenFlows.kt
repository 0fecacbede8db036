package io.solsavex.app.screen

import io.solsavex.app.common.Window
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
import io.solsavex.app.domain.VideoType2
import io.solsavex.app.domain.openLobby
import io.solsavex.app.infrastructure.requireGameConfig
import io.solsavex.app.screen.widgets.addButton
import io.solsavex.app.screen.widgets.addColoredLabel
import io.solsavex.app.screen.widgets.addHeader
import io.solsavex.app.screen.widgets.addHeading
import io.solsavex.app.screen.widgets.addOrangeButton
import io.solsavex.app.screen.widgets.addSubheading
import io.solsavex.app.screen.widgets.addTitle

/**
 * Entry of the free-coins flow: tap, search for Video1, congratulations, optional Video2, then
 * back to the lobby.
 */
fun Window.showFreeCoins() {
    createScope(this) {
        addHeader(this, "Бесплатные монеты")
        addHeading(this, "Посмотри короткий ролик и получи бесплатно", 362)
        addColoredLabel(this, "$ ${requireGameConfig().menufreecoins_video1_reward}", 312)
        addHeading(this, "Ты можешь посмотреть все доступные видео,\nчтобы получить еще больше монет.", 224)
        addButton(this, "ПОЛУЧИТЬ $") {
            // Logged on the tap, before any video is found, so a click with no matching show event
            // means no video was shown.
            AnalyticsEventMapper.instance.onAdsEvent(ClickMenu1ad())
            env.navigate(::screenTimerSearchFirstRewardVideo)
        }
        addOrangeButton(this, "НАЗАД") { openLobby(env) }
    }
}

private fun screenTimerSearchFirstRewardVideo(window: Window) {
    createScope(window) {
        addTitle(this, "ПОИСК ВИДЕО")
        addOrangeButton(this, "ОТМЕНА") { openLobby(env) }
    }
    // Subscribed after the scope is built, so the search screen stays on view until rewardAndSave
    // reports a status, which then picks the next screen.
    subscribeWithEnv(RewardManager.instance.rewardAndSave(window, VideoType2.Video1), window) { status ->
        when (status) {

            Status.Success -> {
                // The show event is logged only on Success.
                AnalyticsEventMapper.instance.onAdsEvent(ShowMenu1ad())
                window.navigate(::screenTimerAdsCongratsVideo1)
            }
            Status.NoReady -> {
                // Video1 and Video2 share this event and the not-found screen, so neither tells
                // which video failed.
                AnalyticsEventMapper.instance.onAdsEvent(ShowMenuadnotfound())
                window.navigate(Window::screenTimerAdsNoFound)
            }
            else -> {
                // Any status other than Success or NoReady returns to the lobby with no analytics
                // event.
                window.navigate(::screenLobby)
            }

        }
    }
}

fun Window.screenTimerAdsNoFound() {
    createScope(this) {
        addHeader(this, "Видео не найдено")
        addHeading(this, "В данный момент доступного видео нет.\nВозвращайтесь через некоторое время,\nчтобы получить бесплатные монеты.", 242)
        addOrangeButton(this, "ДАЛЕЕ") {
            openLobby(env)
        }
    }
}

private fun screenTimerAdsCongratsVideo1(window: Window) {
    createScope(window) {
        addHeader(this, "Поздравляем!")
        // Reward amounts are read from the game config each time this screen is built.
        addHeading(this, "Тебе начислено $ ${requireGameConfig().menufreecoins_video1_reward} бесплатно!", 350)
        addHeading(this, "Посмотри еще один ролик и получи еще:", 305)
        addColoredLabel(this, "$ ${requireGameConfig().menufreecoins_video2_reward}", 261)
        addSubheading(this, "Бесплатные монеты будут зачислены в ближайшее время", 208)
        addButton(this, "ПОЛУЧИТЬ $") {
            AnalyticsEventMapper.instance.onAdsEvent(ClickMenu2ad())
            env.navigate(::screenTimerSearchNextRewardVideo)
        }
        addOrangeButton(this, "ДАЛЕЕ") { openLobby(env) }
    }
}

private fun screenTimerSearchNextRewardVideo(window: Window) {
    createScope(window) {
        addTitle(this, "ПОИСК ВИДЕО")
        addOrangeButton(this, "ОТМЕНА") { openLobby(env) }
    }
    // Video2 is reachable only from the Video1 congratulations screen, so it is requested only
    // after a Video1 success.
    subscribeWithEnv(RewardManager.instance.rewardAndSave(window, VideoType2.Video2), window) { status ->
        when (status) {
            Status.Success -> {
                AnalyticsEventMapper.instance.onAdsEvent(ShowMenu2ad())
                window.navigate(::screenAdsCongratsVideo2)
            }
            Status.NoReady -> {
                AnalyticsEventMapper.instance.onAdsEvent(ShowMenuadnotfound())
                window.navigate(Window::screenTimerAdsNoFound)
            }
            else -> window.navigate(::screenLobby)
        }
    }
}

private fun screenAdsCongratsVideo2(window: Window) {
    createScope(window) {
        addHeader(this, "Поздравляем!")
        addHeading(this, "Тебе начислено $ ${requireGameConfig().menufreecoins_video2_reward} бесплатно!", 303)
        addHeading(this, "Возвращайся через час, чтобы получить", 258)
        addHeading(this, "больше бесплатных монет.", 214)
        addSubheading(this, "Бесплатные монеты будут зачислены в ближайшее время", 110)
        addOrangeButton(this, "ДАЛЕЕ") { openLobby(env) }
    }
}
