package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

/**
 * A private object gives a single instance that only code in this file can reach.
 */
private object RateDialogShowed : Entity
