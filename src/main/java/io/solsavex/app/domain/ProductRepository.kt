/*
 * Store contract: list coin packs, buy one by sku with the running Application, and consume a
 * purchase by its token. All three return Singles, so every result arrives asynchronously.
 */
package io.solsavex.app.domain

import com.badlogic.gdx.Application
import rx.Single

/**
 * The store that sells coin packs for real money.
 */
interface ProductRepository {
    fun fetchProducts(): Single<List<CoinSku>>

    fun purchase(app: Application, sku: String): Single<PurchaseData>

    fun consumePurchase(token: String): Single<Unit>
}
