/*
 * A sealed set of shop tab kinds, so a when over them can cover every case without else.
 */
package io.solsavex.app.domain

/**
 * A skin shop tab: all skins, the user's own, or one server category (id is its name).
 */
sealed class Category {
    object Idle : Category()
    object Ready : Category()
    class Titled(val title: String, val id: String) : Category()
}
