// Stand-in for play-services-analytics' obfuscated service holder: the application context and the analytics it serves.
package com.google.android.gms.analytics;

import android.content.Context;

public final class k {
    public final Context a;
    private final h analytics;

    k(Context context, h analytics) {
        this.a = context;
        this.analytics = analytics;
    }

    public h d() {
        return analytics;
    }

    /** The hit dispatcher; the stand-in keeps hits in its trackers, so there is nothing to start. */
    public k c() {
        return this;
    }

    public void b() {
    }
}
