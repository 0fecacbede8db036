package io.solsavex.app.platform

import android.os.Bundle
import d.b.e
import io.solsavex.app.common.BillingException
import io.solsavex.app.common.JsonMapper
import io.solsavex.app.domain.PurchaseData

internal object PurchaseDataParser : e<Bundle?, PurchaseData> {
    override fun a(bundle: Bundle?): PurchaseData {
        val isResultOk = bundle != null && bundle.getInt("RESPONSE_CODE", 0) == 0
        if (!isResultOk) throw BillingException()
        return JsonMapper.fromJson(PurchaseData::class, bundle!!.getString("INAPP_PURCHASE_DATA"))
    }

}
