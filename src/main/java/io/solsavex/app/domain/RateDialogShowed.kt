package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

/**
 * An object: a single instance; that it is stored is the whole payload.
 */
internal object RateDialogShowed : Entity
