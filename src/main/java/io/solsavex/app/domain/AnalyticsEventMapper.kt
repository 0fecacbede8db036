/*
 * Each public entry fixes a category and picks a label by event type; track then builds the hit
 * and passes it to ServiceLocator.analytics. No state is kept, and every call sends exactly one
 * hit.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.ServiceLocator

/**
 * Turns menu, game, ads and error events into analytics hits. The category is the event family,
 * the action the event's class name, and the label its payload, if any.
 */
object AnalyticsEventMapper {

    /**
     * Event types not listed here get a null label.
     */
    fun onMenuEvent(event: MenuEvent) = track("menu", event, when (event) {
        is BuyCoins -> event.sku
        is BuySkin -> event.skinID.toString()
        is BuyVip -> event.id
        is ClickCoinspack -> event.id
        is ClickVippack -> event.id
        is Login -> event.label.name
        is LoginClick -> event.label.name
        else -> null
    })

    fun onGameEvent(event: GameEvent) = track("game", event, when (event) {
        is RoundEnd -> event.length.toString()
        is RoundControl -> event.label.name
        else -> null
    })

    fun onAdsEvent(event: AdsEvent) = track("ads", event, null)

    fun onErrorsEvent(event: ErrorsEvent) = track("errors", event, null)

    private fun track(category: String, event: Any, label: String?) {
        // The action is the runtime class's simple name, so renaming an event class changes what
        // analytics receives, and an anonymous class gives an empty name.
        ServiceLocator.analytics.trackEvent(GoogleEvent(category, event.javaClass.simpleName, label))
    }
}
