/*
 * Draws the small VIP status module: a group whose content rebuildEvery recreates from
 * getVipState, choosing the permanent, dated or passive badge. Clicks on the active badge, the
 * passive badge and the renew plus button all run a VipRenewAction(this), which is created anew on
 * each rebuild. VipDisplayMode trims the module: Readonly drops the renew button, and every mode
 * other than Default drops the passive badge.
 */
package io.solsavex.app.ads.screen

import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.formatDate
import io.solsavex.app.common.rebuildEvery
import io.solsavex.app.common.toColor
import io.solsavex.app.domain.GameEnded
import io.solsavex.app.domain.Running
import io.solsavex.app.domain.getVipState
import java.util.Date

/**
 * Shows one badge per VIP state: Running gives the permanent badge, GameEnded the badge with its
 * end date, and any other state the passive badge.
 */
fun SceneContext.addVipModule(mode: VipDisplayMode = VipDisplayMode.Default) {
    group {
        // VIP state is read inside rebuildEvery, not when the group is built.
        rebuildEvery {
            // Reading the state once lets the GameEnded branch use state.ended through a smart
            // cast of that same value.
            val state = getVipState()
            when (state) {
                is Running -> addForeverBadge()
                is GameEnded -> addActiveBadge(mode, state.ended, VipRenewAction(this))
                else -> addPassiveBadge(mode, VipRenewAction(this))
            }
        }
        // The whole module occupies 100 by 20 at x 10.
        setBounds(10f, 0f, 100f, 20f)
    }
}

private fun SceneContext.addRenewButton(callback: () -> Unit) {
    imageWidget {
        imageStyle {
            up = resources.getDrawable("btn_moduleplus_normal.png")
            down = resources.getDrawable("btn_moduleplus_pressed.png")
        }
        position(6f, 9f, 6f, 36.5f)
        onClick(callback)
    }
}

/**
 * The permanent badge has no click handler and no renew button, so nothing here can be renewed.
 */
private fun SceneContext.addForeverBadge() {
    sizedImage {
        drawable = resources.getDrawable("vipmodule_vipforever.png")
        position(10f, 9f, xPercent = 23f)
    }
    label {
        configure {
            font = resources.getFont("font-bold")
            fontColor = toColor("e6b944")
        }
        setLabelFontScale(15f)
        setText("VIP-аккаунт\nнавсегда")
        position(0f, 9.3f, xPercent = 17f)
    }
}

private fun SceneContext.addActiveBadge(mode: VipDisplayMode, date: Date,
                                        callback: () -> Unit) {
    sizedImage {
        drawable = resources.getDrawable("vipmodule_active.png")
        position(10f, 9f, xPercent = 23f)
        // The badge itself gets the same callback as the renew button, so both open the same
        // action.
        onClick(callback)
    }
    label {
        setLabelFontScale(17f)
        // End time and date are shown on two lines.
        setText(date.formatDate("до HH:mm\ndd.MM.yyyy"))
        position(0f, 9f, xPercent = 16f)
    }
    // Readonly hides only the renew button; the badge itself still opens the VIP screen.
    if (mode != VipDisplayMode.Readonly) addRenewButton(callback)
}

private fun SceneContext.addPassiveBadge(mode: VipDisplayMode, callback: () -> Unit) {
    // Only Default mode shows the passive badge; Readonly shows nothing for this state.
    if (mode == VipDisplayMode.Default) {
        imageWidget {
            imageStyle {
                up = resources.getDrawable("vipmodule_passive_normal.png")
                down = resources.getDrawable("vipmodule_passive_pressed.png")
            }
            position(10f, 9f, xPercent = 23f)
            onClick(callback)
        }
    }
}
