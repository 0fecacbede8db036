/*
 * Implements ProductRepository against the Play in-app billing service. Every operation goes
 * through connectToService, which binds the service for that one call, runs a block against the
 * bound interface, unbinds, and emits the block's result. fetchProducts maps the returned SKU JSON
 * into CoinSku values. purchase chains three steps: fetch a buy intent, launch it through
 * BuyIntentMapper, and parse the returned Bundle with PurchaseDataParser.
 */
package io.solsavex.app.platform

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.android.vending.billing.IInAppBillingService
import rx.Single
import rx.SingleSubscriber
import io.solsavex.app.common.JsonMapper
import io.solsavex.app.domain.CoinSku
import io.solsavex.app.domain.ProductRepository
import io.solsavex.app.domain.PurchaseData

class GooglePlayBilling(private val context: Context) : ProductRepository {

    /**
     * Queries the fixed ids coins_1 through coins_20. Prices are cut to whole units, so 2,990,000
     * micros becomes 2.
     */
    override fun fetchProducts(): Single<List<CoinSku>> = connectToService { service ->
        service.getSkuDetails(3, context.packageName, "inapp", Bundle().putStringList("ITEM_ID_LIST", (1..20).map { "coins_$it" })).getStringArrayList("DETAILS_LIST")!!
                .map { JsonMapper.fromJson(GooglePlayItem::class, it) }
                .map { CoinSku(it.productId, it.description, (it.price_amount_micros / 1000000).toInt(), it.price_currency_code) }
    }

    override fun purchase(app: com.badlogic.gdx.Application, sku: String): Single<PurchaseData> {
        // The cast requires the libGDX Android backend; any other Application type throws
        // ClassCastException here.
        val activity = app as com.badlogic.gdx.backends.android.AndroidApplication
        return connectToService { service ->
            service.getBuyIntent(3, context.packageName, sku, "inapp", null).getParcelable<PendingIntent>("BUY_INTENT")!!
        }.flatMap(BuyIntentMapper(activity)).map(PurchaseDataParser)
    }

    /**
     * Because the type argument is Unit, the value of the block's last call is dropped, and the
     * Single emits Unit once consumePurchase returns.
     */
    override fun consumePurchase(token: String): Single<Unit> = connectToService<Unit> { service ->
        service.consumePurchase(3, context.packageName, token)
    }

    /**
     * The work is deferred until subscription, and each subscription opens its own binding. The
     * block runs inside onServiceConnected, so it never touches the service before the binding
     * exists.
     */
    private fun <T> connectToService(block: (IInAppBillingService) -> T): Single<T> {
        return Single.create(object : Single.OnSubscribe<T> {
            override fun call(subscriber: SingleSubscriber<in T>) {
                val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
                // The binding intent names the Play Store package explicitly instead of leaving
                // the target open.
                intent.setPackage("com.android.vending")
                context.bindService(intent, object : ServiceConnection {
                    override fun onServiceDisconnected(name: ComponentName?) {}
                    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                        val result = block(IInAppBillingService.Stub.asInterface(service))
                        // The result is computed before unbinding, so the block has already
                        // finished with the service before the connection is released.
                        context.unbindService(this)
                        subscriber.onSuccess(result)
                    }
                }, android.content.Context.BIND_AUTO_CREATE)
            }

        }).subscribeOnUiThread()
    }
}
