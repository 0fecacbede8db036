package io.solsavex.app.infrastructure

import io.solsavex.app.common.GameScreen

internal fun AppContext.configureContext(init: (GameScreen) -> Unit): d.g<Unit> {
    configure(init)
    // configure has already run by the time this returns.
    return d.g.a(Unit)
}
