// Stand-in for Unity Ads 2.x/3.x: com.unity3d.ads.UnityAds. After initialize, every placement is ready while
// `ready` is true; show() starts the ad and finishes it with `nextFinishState` (COMPLETED unless a test sets
// SKIPPED or ERROR) through the registered listener. Every placement shown is kept in `shown`.
package com.unity3d.ads;

import android.app.Activity;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    /** Whether the stand-in has a video to serve; a test may set it false. */
    public static volatile boolean ready = true;
    /** How the next ad shown ends; a test may set SKIPPED or ERROR. */
    public static volatile FinishState nextFinishState = FinishState.COMPLETED;
    /** Placement ids of the ads shown, in order. */
    public static final List<String> shown = new CopyOnWriteArrayList<>();

    private static volatile boolean initialized;
    private static volatile IUnityAdsListener listener;

    private UnityAds() {}

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        initialized = true;
        UnityAds.listener = listener;
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    public static boolean isReady(String placementId) {
        return initialized && ready;
    }

    public static void show(Activity activity, String placementId) {
        IUnityAdsListener l = listener;
        if (!isReady(placementId)) {
            if (l != null) l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
            return;
        }
        shown.add(placementId);
        FinishState state = nextFinishState;
        nextFinishState = FinishState.COMPLETED;
        if (l != null) {
            l.onUnityAdsStart(placementId);
            l.onUnityAdsFinish(placementId, state);
        }
    }
}
