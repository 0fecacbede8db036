/*
 * Abstracts analytics by tracking game events and asynchronously unlocking achievements by name.
 */
package io.solsavex.app.infrastructure

import io.solsavex.app.domain.GoogleEvent

interface Analytics {
    fun unlockAchievement(name: String): rx.Single<Unit>

    fun trackEvent(event: GoogleEvent)
}
