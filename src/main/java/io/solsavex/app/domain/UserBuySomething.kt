package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

/**
 * Private to this file, so no other file can create or read it.
 */
private class UserBuySomething(val value: Boolean) : Entity
