package io.solsavex.app.ads.screen

import io.solsavex.app.common.SceneContext
import io.solsavex.app.domain.openVipScreen

/**
 * Opens the VIP screen from the active badge and its renew button.
 */
internal class VipRenewAction(private val ctx: SceneContext): () -> Unit {
    override fun invoke() {
        openVipScreen(ctx.env)
    }
}
