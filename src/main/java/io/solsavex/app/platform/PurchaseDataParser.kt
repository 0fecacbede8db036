/*
 * Converts the Bundle from the purchase flow into PurchaseData. A null Bundle or a nonzero
 * RESPONSE_CODE throws BillingException, and a missing RESPONSE_CODE counts as zero.
 */
package io.solsavex.app.platform

import android.os.Bundle
import rx.functions.Func1
import io.solsavex.app.common.BillingException
import io.solsavex.app.common.JsonMapper
import io.solsavex.app.domain.PurchaseData

internal object PurchaseDataParser : Func1<Bundle?, PurchaseData> {
    override fun call(bundle: Bundle?): PurchaseData {
        val isResultOk = bundle != null && bundle.getInt("RESPONSE_CODE", 0) == 0
        if (!isResultOk) throw BillingException()
        return JsonMapper.fromJson(PurchaseData::class, bundle!!.getString("INAPP_PURCHASE_DATA")!!)
    }

}
