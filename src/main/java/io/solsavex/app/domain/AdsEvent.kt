/*
 * Sealed root for advertising click events, each of which is also an entity.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

sealed class AdsEvent : Entity
