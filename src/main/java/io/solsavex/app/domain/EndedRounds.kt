/*
 * Wraps an integer count of ended rounds as an entity.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

class EndedRounds(val value: Int) : Entity
