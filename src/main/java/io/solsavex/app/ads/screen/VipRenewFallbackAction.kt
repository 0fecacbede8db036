/*
 * Opens the VIP screen with the scene's environment whenever invoked, the same as VipRenewAction.
 */
package io.solsavex.app.ads.screen

import io.solsavex.app.common.SceneContext
import io.solsavex.app.domain.openVipScreen

internal class VipRenewFallbackAction(private val ctx: SceneContext): () -> Unit {
    override fun invoke() {
        openVipScreen(ctx.env)
    }
}
