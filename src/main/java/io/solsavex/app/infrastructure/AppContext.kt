/*
 * Extends AppComponent with screen configuration, an event hub, a shared composite subscription
 * and a mutable string-keyed attribute map.
 */
package io.solsavex.app.infrastructure

import io.solsavex.app.common.GameScreen

interface AppContext : AppComponent {

    fun configure(init: GameScreen.() -> Unit)

    val subscriptions: rx.subscriptions.CompositeSubscription

    val eventHub: EventHub

    val attributes: MutableMap<String, Any>

}
