package bravoro.sbrc.miniservices;

import bravoro.sbrc.client.AppInfo;

import java.util.UUID;

public final class ListAppsResultRunnable implements Runnable {
    final BaseServiceNative service;
    final long requestId;
    final UUID uuid;
    final int status;
    final AppInfo[] apps;
    final int total;

    public ListAppsResultRunnable(BaseServiceNative service, long requestId, UUID uuid, int status, AppInfo[] apps, int total) {
        this.service = service;
        this.requestId = requestId;
        this.uuid = uuid;
        this.status = status;
        this.apps = apps;
        this.total = total;
    }

    @Override
    public final void run() {
        BaseServiceNative.listAppsResult(requestId, uuid.getMostSignificantBits(), uuid.getLeastSignificantBits(), status, apps, total);
    }
}
