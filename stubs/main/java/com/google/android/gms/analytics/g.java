// Stand-in for play-services-analytics' obfuscated ExceptionReporter: sends an exception hit, then hands on.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class g implements Thread.UncaughtExceptionHandler {
    private final q tracker;
    private final Thread.UncaughtExceptionHandler next;

    public g(q tracker, Thread.UncaughtExceptionHandler next, Context context) {
        this.tracker = tracker;
        this.next = next;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (tracker.a) {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "exception");
            // The description is toString here; the library's ExceptionReporter builds it with a
            // parser that uses the context this stub ignores.
            hit.put("&exd", String.valueOf(ex));
            hit.put("&exf", "1");
            tracker.a(hit);
        }
        if (next != null) {
            next.uncaughtException(thread, ex);
        }
    }
}
