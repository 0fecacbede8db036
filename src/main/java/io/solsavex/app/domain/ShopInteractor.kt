/*
 * Lists coin products from the billing service and runs a coin purchase as one Rx chain. The chain
 * goes through billing purchase, backend verification, consuming the purchase token, marking the
 * user as a buyer, refreshing user info, then an analytics event. Each stage is a stateless Func1
 * object. Their order matters because each takes the previous stage's output, so the token passed
 * on by verification is what gets consumed. Callers reach the class through the companion's single
 * instance.
 */
package io.solsavex.app.domain

import io.solsavex.app.common.BillingException
import io.solsavex.app.common.subscribeWithCallbacks
import io.solsavex.app.infrastructure.Api
import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.common.GameScreen
import io.solsavex.app.screen.showBuyError
import io.solsavex.app.screen.showCoinsInfo

class ShopInteractor private constructor() {

    /**
     * Products are sorted by price, highest first, then cut to count, and only index 0 gets true:
     * prices 5, 1, 3 with count 2 give items for 5 and 3, with 5 flagged.
     */
    fun loadStoreItems(count: Int): rx.Single<List<CoinItem>> =
        ServiceLocator.billing.fetchProducts()
            .map(rx.functions.Func1<List<CoinSku>, List<CoinItem>> { it.sortedByDescending { it.price }.take(count).mapIndexed { i, p -> CoinItem(StoreItemFormatter.format(p), i == 0, p.id) } })

    fun purchaseCoins(app: com.badlogic.gdx.Application, env: AppContext, sku: String) {
        // Toggle(true) is posted as soon as billing reports success, before the backend has
        // checked the order.
        ServiceLocator.billing.purchase(app, sku)
            .doOnSuccess(rx.functions.Action1<PurchaseData> { env.eventHub.post(Toggle(true)) })
            .flatMap(BuyCoinsRequest)
            .flatMap(FetchPurchaseStatus)
            .map(ResetAfterPurchase)
            .flatMap(ReloadBalance)
            .map(rx.functions.Func1<Unit, Unit> { AnalyticsEventMapper.onMenuEvent(BuyCoins(sku)) })
            .subscribeWithCallbacks { _, e ->
                // Billing errors are not reported with the error screen
                when (e) {
                    // A null error means every stage finished, including the balance refresh.
                    null -> env.configure(GameScreen::showCoinsInfo)
                    !is BillingException -> env.configure(GameScreen::showBuyError)
                }
            }
    }

    object BuyCoinsRequest : rx.functions.Func1<PurchaseData, rx.Single<String>> {
        override fun call(packed: PurchaseData): rx.Single<String> {
            val (product, orderId, token) = packed
            // A false reply becomes an error, so the purchase is never consumed and the balance is
            // not refreshed.
            return Api.buyGoogle(product, orderId, token)
                .map(rx.functions.Func1<Boolean, Unit> { if (!it) throw Exception("Backend return error on 'buyCoins'") })
                .map(rx.functions.Func1<Unit, String> { token })
        }
    }

    object FetchPurchaseStatus : rx.functions.Func1<String, rx.Single<Unit>> {
        override fun call(token: String) = ServiceLocator.billing.consumePurchase(token)
    }

    object ResetAfterPurchase : rx.functions.Func1<Unit, Unit> {
        override fun call(l: Unit) {
            RewardManager.markUserBought()
        }

    }

    object ReloadBalance : rx.functions.Func1<Unit, rx.Single<Unit>> {
        override fun call(l: Unit): rx.Single<Unit> = UserSession.refreshUserInfo()
    }

    object RubleLocalizer {
        fun localize(code: String): String = when (code) {
            "RUB" -> "рублей"
            else -> code
        }
    }

    object StoreItemFormatter {
        fun format(product: CoinSku): String =
            "${product.title} = ${product.price} ${RubleLocalizer.localize(product.currency)}"
    }

    companion object {
        val instance = ShopInteractor()
    }
}
