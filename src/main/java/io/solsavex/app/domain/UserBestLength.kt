/*
 * Internal Entity holding one Int length, with no bounds check on the value.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

internal class UserBestLength(val length: Int) : Entity
