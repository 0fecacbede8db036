/*
 * Entity wrapping a nickname string, compared by identity because it is not a data class.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

class Nick(val value: String) : Entity
