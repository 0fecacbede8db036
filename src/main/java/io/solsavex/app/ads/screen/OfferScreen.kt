/*
 * Shows the free-coins offer in the menu, only for logged-in users. While the cooldown runs, a
 * disabled button with a countdown is shown; otherwise a clickable button opens the free-coins
 * screen. The cooldown is computed on every read of remainingTime, from the LastReward stored in
 * ServiceLocator.preferences plus menuFreeCoinsCooldown. The block passed to rebuildEvery chooses
 * between the two states each time it runs.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.Amount
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.millis
import io.solsavex.app.common.rebuildEvery
import io.solsavex.app.common.toColor
import io.solsavex.app.common.toHms
import io.solsavex.app.common.toMillis
import io.solsavex.app.common.zero
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.ClickMenufreecoins
import io.solsavex.app.domain.LastReward
import io.solsavex.app.domain.UserSession
import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.infrastructure.menuFreeCoinsCooldown
import io.solsavex.app.screen.showFreeCoins

internal fun SceneContext.addOfferContent() {
    // Logged-out users get no offer content at all, not even the disabled button.
    if (UserSession.isLoggedIn()) rebuildEvery {
        when {
            // Positive time means the offer is still on cooldown and shows the disabled button
            // with a countdown. Zero or negative time shows the clickable button.
            remainingTime.toMillis() > 0 -> {
                sizedImage {
                    setDrawable(resources.getDrawable("main_freecoinsbutton_disabled.png"))
                    setSize(143f, 186f)
                    // Align.right puts the right edge at x 800 and centres the button vertically
                    // on y 240. The 143 by 186 button therefore spans x 657 to 800 and y 147 to
                    // 333.
                    setPosition(800.0f, 240.0f, Align.right)
                }
                label {
                    configure {
                        font = resources.getFont("kabel-ultra")
                        fontColor = toColor("fdffd8")
                    }
                    setLabelFontScale(26.0f)
                    // This reads remainingTime again, so the countdown text comes from a second
                    // clock reading and not from the check above.
                    setText(remainingTime.toHms())
                    setAlignment(Align.center)
                    setPosition(747.0f, 172.0f)
                }
            }
            else -> {
                imageWidget {
                    imageStyle {
                        up = resources.getDrawable("main_freecoinsbutton_normal.png")
                        down = resources.getDrawable("main_freecoinsbutton_pressed.png")
                    }
                    setSize(143f, 186f)
                    setPosition(800.0f, 240.0f, Align.right)

                    onClick {
                        // The analytics event is sent before the offer screen is configured.
                        AnalyticsEventMapper.onAdsEvent(ClickMenufreecoins())
                        configureOfferScreen(env)
                    }
                }
            }
        }
    }
}

// Time left until the free coins can be claimed again, measured from the last stored reward
private fun computeRemainingTime(): Amount {
    // The stored value is looked up under the key that Storage derives from the LastReward type.
    val jsonValue = ServiceLocator.preferences.getString(Storage.typeKey(LastReward::class))
    // When no stored value parses to a LastReward, the remaining time is zero and the offer button
    // is clickable.
    return Storage.toType(jsonValue, LastReward::class)?.let {
        // The cooldown is converted to milliseconds so it can be added to the stored reward time,
        // which is also in milliseconds.
        val waitTimeMillis = menuFreeCoinsCooldown.toMillis()
        // Negative once the wait has passed. Example: reward at 1,000,000 ms, wait 3,600,000 ms,
        // now 2,000,000 ms gives 2,600,000 ms left.
        (it.value.time + waitTimeMillis - System.currentTimeMillis()).millis()
    } ?: zero()
}

/**
 * There is no backing field, so every read queries preferences and the system clock again.
 */
val remainingTime: Amount
    get() = computeRemainingTime()


/**
 * Opens the free-coins screen by reconfiguring the screen through env with showFreeCoins.
 */
internal fun configureOfferScreen(env: AppContext) {
    env.configure(GameScreen::showFreeCoins)
}
