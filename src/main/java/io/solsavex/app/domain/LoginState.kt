/*
 * Three login states; getPendingLoginReward offers its reward only for Not.
 */
package io.solsavex.app.domain

/**
 * Logged in now, logged in before but not now, or never logged in.
 */
enum class LoginState {
    Authorized, NotButWas, Not
}
