// Stand-in for play-services-analytics' obfuscated GoogleAnalytics: one per process, hands out trackers.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class h {
    private static h instance;

    public final k f;
    /** Trackers whose activity tracking is on. */
    public final Set<s> b = new HashSet<>();
    /** Whether the activity callbacks are registered. */
    public boolean c;

    private h(Context context) {
        f = new k(context.getApplicationContext(), this);
    }

    public static synchronized h a(Context context) {
        if (instance == null) {
            instance = new h(context);
        }
        return instance;
    }

    public q a(String trackingId) {
        return new q(f, trackingId);
    }
}
