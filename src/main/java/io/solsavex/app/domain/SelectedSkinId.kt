/*
 * Entity wrapping one Int skin id, with no range check, so negative values are accepted.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

class SelectedSkinId(val id: Int) : Entity
