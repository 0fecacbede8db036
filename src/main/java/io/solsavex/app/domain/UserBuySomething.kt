package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

/**
 * Whether the user has bought anything.
 */
internal class UserBuySomething(val value: Boolean) : Entity
