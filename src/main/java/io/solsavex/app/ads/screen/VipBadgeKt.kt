package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.c.f
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.formatDate
import io.solsavex.app.common.runWithDelay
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
        // VIP state is read inside runWithDelay, not when the group is built.
        runWithDelay {
            val state = getVipState()
            when (state) {
                is Running -> addForeverBadge()
                is GameEnded -> addActiveBadge(mode, state.ended, VipRenewAction(this))
                else -> addPassiveBadge(mode, VipRenewFallbackAction(this))
            }
        }
        // The whole module occupies 100 by 20 at x 10.
        setBounds(10f, 0f, 100f, 20f)
    }
}

private fun SceneContext.addRenewButton(callback: () -> Unit) {
    imageWidget {
        configureImageStyle {
            a = resources.c("btn_moduleplus_normal.png") as f
            b = resources.c("btn_moduleplus_pressed.png") as f
        }
        positionWidget(left = 6f, bottom = 9f, right = 6f, top = 36.5f)
        onClick(callback)
    }
}

private fun SceneContext.addForeverBadge() {
    table {
        background = resources.c("vipmodule_vipforever.png") as f
        positionWidget(left = 10f, bottom = 9f, top = 23f)
    }
    imageButton {
        configureLabel {
            a = resources.b("font-bold")
            b = toColor("e6b944")
        }
        scaleCheckBox(15f)
        a("VIP-аккаунт\nнавсегда")
        positionWidget(left = 0f, bottom = 9.3f, top = 17f)
    }
}

private fun SceneContext.addActiveBadge(mode: VipDisplayMode, date: Date,
                                        callback: () -> Unit) {
    table {
        background = resources.c("vipmodule_active.png") as f
        positionWidget(left = 10f, bottom = 9f, top = 23f)
        onClick(callback)
    }
    imageButton {
        scaleCheckBox(17f)
        // End time and date are shown on two lines.
        a(date.formatDate("до HH:mm\ndd.MM.yyyy"))
        positionWidget(left = 0f, bottom = 9f, top = 16f)
    }
    // Readonly hides only the renew button; the badge itself still opens the VIP screen.
    if (mode != VipDisplayMode.Readonly) addRenewButton(callback)
}

private fun SceneContext.addPassiveBadge(mode: VipDisplayMode, callback: () -> Unit) {
    // Only Default mode shows the passive badge; Readonly shows nothing for this state.
    if (mode == VipDisplayMode.Default) {
        imageWidget {
            configureImageStyle {
                a = resources.c("vipmodule_passive_normal.png") as f
                b = resources.c("vipmodule_passive_pressed.png") as f
            }
            positionWidget(left = 10f, bottom = 9f, top = 23f)
            onClick(callback)
        }
    }
}
