// Stand-in for Google Mobile Ads (play-services-ads <= 19): com.google.android.gms.ads.InterstitialAd.
// A load succeeds while `available` is true (else onAdFailedToLoad(NO_FILL)); show() opens the ad and closes
// it (the ad ran to its end). Every ad shown is kept in `shown` (its ad unit id).
package com.google.android.gms.ads;

import android.content.Context;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InterstitialAd {
    /** Whether the stand-in has an ad to serve; a test may set it false. */
    public static volatile boolean available = true;
    /** Ad unit ids of the ads shown, in order. */
    public static final List<String> shown = new CopyOnWriteArrayList<>();

    private String adUnitId;
    private AdListener listener = new AdListener() {};
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (available) {
            loaded = true;
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        shown.add(adUnitId);
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
