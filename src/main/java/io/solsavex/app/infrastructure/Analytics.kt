package io.solsavex.app.infrastructure

import io.solsavex.app.domain.GoogleEvent

/**
 * Reached through ServiceLocator.analytics, which must be assigned before first use.
 */
interface Analytics {
    fun trackEvent(name: String): d.g<Unit>

    fun trackAd(event: GoogleEvent)
}
