/*
 * Single switch that gates every notification posted through the platform helpers.
 */
package io.solsavex.app.platform

/**
 * The switch that notifyIfEnabled checks. The app offers no setting for it, so it is always on.
 */
object NotificationSettings {
    fun isEnabled(): Boolean = true
}
