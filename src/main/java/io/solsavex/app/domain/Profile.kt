/*
 * Data-class Entity holding a first and last name, compared by both values.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

data class Profile(val firstName: String, val lastName: String) : Entity
