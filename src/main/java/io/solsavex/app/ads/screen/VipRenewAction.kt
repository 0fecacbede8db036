package io.solsavex.app.ads.screen

import io.solsavex.app.common.SceneContext
import io.solsavex.app.domain.openVipScreen

/**
 * Opens the VIP screen from the VIP badges and the renew button.
 */
internal class VipRenewAction(private val ctx: SceneContext): () -> Unit {
    override fun invoke() {
        openVipScreen(ctx.env)
    }
}
