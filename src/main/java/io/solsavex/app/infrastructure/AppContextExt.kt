/*
 * Runs a screen configuration at once and reports completion as an already-finished rx Single.
 */
package io.solsavex.app.infrastructure

import io.solsavex.app.common.GameScreen

internal fun AppContext.configureContext(init: GameScreen.() -> Unit): rx.Single<Unit> {
    configure(init)
    // configure has already run by the time this returns.
    return rx.Single.just(Unit)
}
