/*
 * Entity wrapping a single Int value, with no validation, so negatives are accepted.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

class UserCoinEaten(val value: Int) : Entity
