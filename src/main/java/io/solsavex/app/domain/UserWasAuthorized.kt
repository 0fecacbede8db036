package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

/**
 * A class with no fields; that it is stored is the whole payload.
 */
internal class UserWasAuthorized : Entity
