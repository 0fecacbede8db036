package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

/**
 * A private class with no fields, visible only within this file.
 */
private class UserWasAuthorized : Entity
