/*
 * Holds one list-apps result so it can be queued as a Runnable and delivered later, on whichever
 * thread runs it, to BaseServiceNative.listAppsResult.
 */
package bravoro.sbrc.miniservices;

import bravoro.sbrc.client.AppInfo;

import java.util.UUID;

public final class ListAppsResultRunnable implements Runnable {
    final BaseServiceNative service;
    final long handle;
    final UUID uuid;
    final int requestId;
    final AppInfo[] apps;
    final int total;

    public ListAppsResultRunnable(BaseServiceNative service, long handle, UUID uuid, int requestId, AppInfo[] apps, int total) {
        this.service = service;
        this.handle = handle;
        this.uuid = uuid;
        this.requestId = requestId;
        this.apps = apps;
        this.total = total;
    }

    @Override
    public final void run() {
        // The UUID goes out as its two 64-bit halves because the callback takes longs.
        BaseServiceNative.listAppsResult(handle, uuid.getMostSignificantBits(), uuid.getLeastSignificantBits(), requestId, apps, total);
    }
}
