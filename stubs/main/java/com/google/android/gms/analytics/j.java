// Stand-in for play-services-analytics' obfuscated activity callbacks: a screen view per started activity.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class j implements Application.ActivityLifecycleCallbacks {
    private final h analytics;

    public j(h analytics) {
        this.analytics = analytics;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (s settings : new ArrayList<>(analytics.b)) {
            if (settings.a) {
                Map<String, String> hit = new HashMap<>();
                hit.put("&t", "screenview");
                // The screen name is always the canonical class name here; the library first looks
                // up a configured screen name.
                hit.put("&cd", activity.getClass().getCanonicalName());
                settings.c.a(hit);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
