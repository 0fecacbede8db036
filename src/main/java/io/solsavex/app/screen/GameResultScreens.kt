/*
 * Builds the end-of-round screens. openAfterEndScreen shows a title and waits for the state from
 * RewardManager.finishRound, then configures the menu, the record screen or the plain results
 * screen. Both result screens read the stored best length and coins eaten through Storage. They
 * stack headings at fixed heights and offer buttons that lead to the lobby, a reward video or a
 * share dialog.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.common.subscribeLogged
import io.solsavex.app.common.toColor
import io.solsavex.app.domain.AchievementManager
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.AuthState
import io.solsavex.app.domain.ClickGame1ad
import io.solsavex.app.domain.GameConfig
import io.solsavex.app.domain.RewardManager
import io.solsavex.app.domain.ShowGamefreecoins
import io.solsavex.app.domain.UserBestLength
import io.solsavex.app.domain.UserCoinEaten
import io.solsavex.app.domain.openLobby
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.ads.screen.addBackground
import io.solsavex.app.ads.screen.addBlueButton
import io.solsavex.app.ads.screen.addButton
import io.solsavex.app.ads.screen.addHeading
import io.solsavex.app.ads.screen.addOrangeButton
import io.solsavex.app.ads.screen.addTitle

/****************************************************/

fun GameScreen.openAfterEndScreen() {
    createScope { addTitle() }
    // The state returned once the round is finished picks the next screen. The title scope
    // above stays up until that state arrives.
    RewardManager.finishRound(this).subscribeLogged {
        // configure gets a GameScreen function reference, so the chosen builder runs on this same
        // screen.
        configure(when (it) {
            AuthState.NotAuthorized -> GameScreen::buildMenu
            AuthState.EndRecord -> GameScreen::screenGameResultNewRecord
            AuthState.End -> GameScreen::screenGameResultNoRecord
        })
    }
}

fun GameScreen.screenGameResultNoRecord() {
    // The analytics event is sent once, when the screen is built, before its scope is laid out.
    AnalyticsEventMapper.onAdsEvent(ShowGamefreecoins())
    createScope {
        addBackground()
        addHeader("Результаты боя")
        // Each value is read as a string under the key Storage derives from the class, then
        // converted back. When toType yields null, the safe call puts the text null into the
        // heading instead of throwing.
        val bestScore = ServiceLocator.preferences.getString(Storage.typeKey(UserBestLength::class))
                .let { Storage.toType(it, UserBestLength::class) }
        // Elements are stacked top-down by y: 363, 320, 260, then the reward button at 216.
        addHeading("Максимальная длина: ${bestScore?.length}", 363)
        val coinEaten = ServiceLocator.preferences.getString(Storage.typeKey(UserCoinEaten::class))
                .let { Storage.toType(it, UserCoinEaten::class) }
        // ${"$"} inserts a literal dollar sign ahead of the count.
        addHeading("Собрано монет: ${"$"} ${coinEaten?.value}", 320)
        addHeading("Посмотри ролик и получи бесплатно:", 260)
        val gameConfig = ServiceLocator.preferences.getString(Storage.typeKey(GameConfig::class))
                .let { Storage.toType(it, GameConfig::class) }
        // The amount shown on the button is the reward value read from the stored GameConfig.
        addBlueButton("${"$"} ${gameConfig?.endfreecoins_video1_reward}", 216f)
        addButton("ПОЛУЧИТЬ ${"$"}") {
            // Tapping switches the scene to showVideo1Reward through env, then logs the click.
            env.configure(::showVideo1Reward)
            AnalyticsEventMapper.onAdsEvent(ClickGame1ad())
        }
        addOrangeButton("ДАЛЕЕ") {
            openLobby(env)
        }
    }
}

/****************************************************/

fun GameScreen.screenGameResultNewRecord() {
    createScope {
        addBackground()
        addHeader("Результаты боя")
        val bestScore = ServiceLocator.preferences.getString(Storage.typeKey(UserBestLength::class))
                .let { Storage.toType(it, UserBestLength::class) }
        // The record is drawn in red, and the headings sit lower than on the no-record screen.
        addHeading("Новый рекорд: ${bestScore?.length}", 306f, Color.RED)
        val coinEaten = ServiceLocator.preferences.getString(Storage.typeKey(UserCoinEaten::class))
                .let { Storage.toType(it, UserCoinEaten::class) }
        addHeading("Собрано монет: ${"$"} ${coinEaten?.value}", 263f)
        sizedImage {
            // this@createScope takes resources from the scope receiver, not from the image being
            // configured.
            setDrawable(this@createScope.resources.getDrawable("newrecord.png"))
            setSize(112f, 112f)
            // At x = 140 the badge sits left of the headings, which are centered at x = 400.
            setPosition(140f, 280f, Align.center)
        }
        addShareButton {
            env.configure(GameScreen::showShareRecordDialog)
        }

        addOrangeButton("ДАЛЕЕ") {
            openLobby(env)
        }
    }
    // The achievement check runs only after createScope returns.
    AchievementManager.checkBestLengthAchievement()
}

private fun SceneContext.addHeader(text: String) {
    label {
        configure {
            font = resources.getFont("kabel-ultra")
            fontColor = toColor("fbfdd5")
        }
        // The header uses a fixed font scale and is centered at height 432.
        this.setLabelFontScale(59.8f)
        setAlignment(Align.center)
        setText(text)
        positionAtHeight(432f)
    }
}

// Centers the actor on x = 400 at the given height.
private fun <T : Actor> T.positionAtHeight(y: Float) = setPosition(400f, y, Align.center)
