/*
 * Holds session and round counters, both zero by default, as an entity.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

internal class AnalyticsState(val session: Long = 0L, val round: Long = 0L) : Entity
