/*
 * Sealed Entity base for menu events, so every subclass must share this package and module.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

sealed class MenuEvent : Entity
