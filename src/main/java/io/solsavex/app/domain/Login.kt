/*
 * Menu event for a login, labelled first or notfirst by Frequency.
 */
package io.solsavex.app.domain

class Login(val label: Frequency) : MenuEvent() {

    enum class Frequency {
        first, notfirst
    }

}
