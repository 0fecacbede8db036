// Stand-in for Google Play services Analytics: com.google.android.gms.analytics.Tracker. Every hit sent is
// kept in sentHits (with the tracking id under "&tid") so a run or a test can see it.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    /** Every hit any tracker sent, in order. */
    public static final List<Map<String, String>> sentHits = new CopyOnWriteArrayList<>();

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        sentHits.add(hit);
    }
}
