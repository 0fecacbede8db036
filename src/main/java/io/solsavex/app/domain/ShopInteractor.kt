package io.solsavex.app.domain

import io.solsavex.app.common.BillingException
import io.solsavex.app.common.subscribeWithCallbacks
import io.solsavex.app.infrastructure.Api
import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.screen.screenBuyCoinsError
import io.solsavex.app.screen.screenBuyRubies

class ShopInteractor private constructor() {

    /**
     * Sorted by price, highest first, then cut to count. Only index 0, the priciest, gets true.
     * Prices 5, 20, 10 with count 2 give 20 (true), 10. A negative count throws.
     */
    fun loadStoreItems(count: Int): d.g<List<CoinItem>> =
        ServiceLocator.instance.billing.getStoreItems()
            .b(d.b.e<List<CoinSku>, List<CoinItem>> { it.sortedByDescending { it.price }.take(count).mapIndexed { i, p -> CoinItem(StoreItemFormatter.format(p), i == 0, p.id) } })

    fun purchaseCoins(app: com.badlogic.gdx.a_2, env: AppContext, sku: String) {
        ServiceLocator.instance.billing.purchase(app, sku)
            .b(d.b.b_2<PurchaseData> { env.eventHub.post(Toggle(true)) })
            .a(BuyCoinsRequest)
            .a(FetchPurchaseStatus)
            .b(ResetAfterPurchase)
            .a(ReloadBalance)
            .b(d.b.e<Unit, Unit> { AnalyticsEventMapper.instance.onMenuEvent(BuyCoins(sku)) })
            .subscribeWithCallbacks { _, e ->
                // Billing errors are not reported with the error screen
                when (e) {
                    null -> env.configure(::screenBuyRubies)
                    !is BillingException -> env.configure(::screenBuyCoinsError)
                }
            }
    }

    object BuyCoinsRequest : d.b.e<PurchaseData, d.g<String>> {
        override fun a(packed: PurchaseData): d.g<String> {
            // Names follow PurchaseData's component order.
            val (product, orderId, token) = packed
            // A false reply becomes an exception; the token is passed on only after a true reply.
            return Api.buyGoogle(product, orderId, token)
                .b(d.b.e<Boolean, Unit> { if (!it) throw Exception("Backend return error on 'buyCoins'") })
                .b(d.b.e<Unit, String> { token })
        }
    }

    object FetchPurchaseStatus : d.b.e<String, d.g<Unit>> {
        override fun a(token: String) = ServiceLocator.instance.billing.consumePurchase(token)
    }

    object ResetAfterPurchase : d.b.e<Unit, Unit> {
        override fun a(l: Unit) {
            RewardManager.instance.markUserBought()
        }

    }

    object ReloadBalance : d.b.e<Unit, d.g<Unit>> {
        override fun a(l: Unit): d.g<Unit> = ProductCatalog.reload()
    }

    object RubleLocalizer {
        /**
         * Only "RUB" is translated; any other code passes through unchanged.
         */
        fun localize(code: String): String = when (code) {
            "RUB" -> "рублей"
            else -> code
        }
    }

    object StoreItemFormatter {
        /**
         * Title "100 coins", price 75 and currency "RUB" give "100 coins = 75 рублей".
         */
        fun format(product: CoinSku): String =
            "${product.title} = ${product.price} ${RubleLocalizer.localize(product.currency)}"
    }

    companion object {
        val instance = ShopInteractor()
    }
}
