// Stand-in for play-services-analytics' obfuscated Tracker: it records every hit it is sent in hits.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class q {
    /** Every hit sent to any tracker, in order. */
    public static final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public final k h;
    public final s d;
    private final String trackingId;
    public g e;
    /** Whether uncaught exceptions are reported. */
    public boolean a;

    q(k service, String trackingId) {
        this.h = service;
        this.trackingId = trackingId;
        this.d = new s(service, this);
    }

    public void a(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        params.put("&tid", trackingId);
        hits.add(params);
    }

    public void b(String message) {
        Log.i("GAv4", message);
    }
}
