// Stand-in for play-services-analytics' obfuscated HitBuilders.EventBuilder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class l {
    private final Map<String, String> params = new HashMap<>();

    public l() {
        params.put("&t", "event");
    }

    public l a(String name, String value) {
        // Stores a null name; the library's HitBuilder.set skips one.
        params.put(name, value);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(params);
    }
}
