// Stand-in for the Google Play in-app billing service (what IInAppBillingService talks to): it lists the coin
// packs below and answers every purchase unpaid (RESPONSE_CODE 1, user cancelled). Only a test's own call to
// markNextPurchasePaid() makes the next purchase paid: its purchaseToken is then added to paidTokens, which the
// API stand-in checks. The result reaches the game's activity (com.badlogic.gdx.Gdx.app) through its
// onActivityResult with request code BUY_REQUEST_CODE, as Play's purchase screen would return it.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    /** The request code the game launches the buy intent with. */
    public static final int BUY_REQUEST_CODE = 1;

    /** The products on sale: sku -> {coins, price in micros of RUB}. */
    public static final Map<String, long[]> products;
    static {
        Map<String, long[]> p = new LinkedHashMap<>();
        p.put("coins_1", new long[]{100, 75_000_000L});
        p.put("coins_2", new long[]{300, 199_000_000L});
        p.put("coins_3", new long[]{700, 379_000_000L});
        p.put("coins_4", new long[]{1500, 749_000_000L});
        p.put("coins_5", new long[]{4000, 1490_000_000L});
        products = Collections.unmodifiableMap(p);
    }

    /** Purchase tokens of the purchases made paid (by markNextPurchasePaid). */
    public static final Set<String> paidTokens = new CopyOnWriteArraySet<>();
    /** Purchase tokens consumed through consumePurchase. */
    public static final List<String> consumedTokens = new CopyOnWriteArrayList<>();
    /** Skus of every buy intent asked for, paid or not. */
    public static final List<String> purchaseAttempts = new CopyOnWriteArrayList<>();

    private static volatile boolean nextPurchasePaid;
    private static final InAppBillingStandIn INSTANCE = new InAppBillingStandIn();

    public static InAppBillingStandIn instance() {
        return INSTANCE;
    }

    /** For tests only: the next purchase is paid. */
    public static void markNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        try {
            for (String sku : asked != null ? asked : new ArrayList<String>()) {
                long[] p = products.get(sku);
                if (p == null) continue;
                details.add(new JSONObject()
                        .put("productId", sku).put("type", "inapp")
                        .put("price", String.format(java.util.Locale.ROOT, "%.2f руб.", p[1] / 1e6))
                        .put("price_amount_micros", p[1]).put("price_currency_code", "RUB")
                        .put("title", p[0] + " монет").put("description", p[0] + " монет").toString());
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        purchaseAttempts.add(sku);
        Bundle result = new Bundle();
        if (!products.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return result;
        }
        final Activity activity = (Activity) com.badlogic.gdx.Gdx.app;
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, purchaseScreen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        final Intent data = new Intent();
        final int resultCode;
        if (nextPurchasePaid) {
            nextPurchasePaid = false;
            String token = "standin-purchase-" + UUID.randomUUID();
            try {
                data.putExtra("RESPONSE_CODE", RESULT_OK);
                data.putExtra("INAPP_PURCHASE_DATA", new JSONObject()
                        .put("orderId", "GPA.standin-" + token.substring(token.length() - 12))
                        .put("packageName", packageName).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload == null ? "" : developerPayload)
                        .put("purchaseToken", token).toString());
                data.putExtra("INAPP_DATA_SIGNATURE", "");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            paidTokens.add(token);
            resultCode = Activity.RESULT_OK;
        } else {
            data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            resultCode = Activity.RESULT_CANCELED;
        }
        // The purchase screen answers once the game has launched it (after the current main-thread task).
        new Handler(Looper.getMainLooper()).post(() -> com.vk.sdk.VKSdk.deliverResult(activity, BUY_REQUEST_CODE, resultCode, data));
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        consumedTokens.add(purchaseToken);
        return RESULT_OK;
    }
}
