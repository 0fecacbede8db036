/*
 * Wraps the java.util.Date of the last reward as an entity.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity
import java.util.Date

class LastReward(val value: Date) : Entity
