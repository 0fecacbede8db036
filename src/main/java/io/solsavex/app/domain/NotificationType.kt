/*
 * Two notification kinds, told apart only by their constant names.
 */
package io.solsavex.app.domain

enum class NotificationType {
    FreeCoinsAvailable, NoPlayInGame
}
