/*
 * Entity carrying one Boolean flag, large, which is fixed at construction.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

class UserWishToStartLarge(val large: Boolean) : Entity
