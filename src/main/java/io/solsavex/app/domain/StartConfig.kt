/*
 * Internal Entity holding one Int, rubyForLogin, which is not range-checked.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

internal class StartConfig(val rubyForLogin: Int) : Entity
