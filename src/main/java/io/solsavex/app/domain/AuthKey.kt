/*
 * Wraps a single authorization key string as an entity.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

class AuthKey(val value: String) : Entity
