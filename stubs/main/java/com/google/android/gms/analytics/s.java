// Stand-in for play-services-analytics' obfuscated tracker settings (automatic activity tracking).
package com.google.android.gms.analytics;

public final class s {
    public final k h;
    public final q c;
    public boolean a;
    /** Session timeout in ms; negative means none. */
    public long b_3 = -1;

    s(k service, q tracker) {
        this.h = service;
        this.c = tracker;
    }
}
