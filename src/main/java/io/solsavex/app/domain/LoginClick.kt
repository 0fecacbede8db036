/*
 * Menu event recording its LoginOrigin, menu or login, in label, set once at construction.
 */
package io.solsavex.app.domain

// Menu Actions
class LoginClick(label: LoginOrigin) : MenuEvent() {
    enum class LoginOrigin { menu, login }

    val label: LoginOrigin

    init {
        this.label = label
    }
}
