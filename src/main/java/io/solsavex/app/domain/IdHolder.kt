package io.solsavex.app.domain

/**
 * A coin amount.
 */
class IdHolder(val amount: Int)
