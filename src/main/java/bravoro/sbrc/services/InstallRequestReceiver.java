/*
 * Turns an install broadcast into a call to the service's reportInstallApp, the same path that
 * remote install requests take. It reads the device id halves, reply key, package, version,
 * download url, app name and icon bytes from the intent extras.
 */
package bravoro.sbrc.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class InstallRequestReceiver extends BroadcastReceiver {
    final SbrcService service;

    InstallRequestReceiver(final SbrcService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Missing extras fall back to these literal defaults rather than failing: hi 1, lo 0,
        // replyKey 0, version 1. The string and byte-array extras become null.
        final long deviceIdHi = intent.getLongExtra("deviceIdHi", 1);
        final long deviceIdLo = intent.getLongExtra("deviceIdLo", 0);
        final int replyKey = intent.getIntExtra("replyKey", 0);
        final String packageName = intent.getStringExtra("packageName");
        final int version = intent.getIntExtra("version", 1);
        final String url = intent.getStringExtra("url");
        final String appName = intent.getStringExtra("appName");
        final byte[] icon = intent.getByteArrayExtra("icon");

        service.binder.reportInstallApp(deviceIdHi, deviceIdLo, replyKey,
                packageName, version, url, appName, icon);
    }
}
