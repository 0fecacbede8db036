/*
 * Config holds an AuthBonus coin count; equality compares AuthBonus by reference.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

data class Config(val authBonus: AuthBonus) : Entity {

    class AuthBonus(val coins: Int) : Entity

}
