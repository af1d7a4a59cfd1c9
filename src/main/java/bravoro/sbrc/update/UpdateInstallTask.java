/*
 * Installs the chosen updates one by one, in list order, on the thread that runs it. Each APK is
 * first passed to InstallTask.install. On success the cached file is deleted; otherwise the system
 * install screen is opened for it.
 */
package bravoro.sbrc.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import bravoro.sbrc.analytics.Analytics;
import bravoro.sbrc.miniservices.ApkInstallTask;
import bravoro.sbrc.services.InstallTask;
import bravoro.sbrc.services.SbrcService;

import java.util.ArrayList;

final class UpdateInstallTask implements Runnable {

    final UpdateDialogFragment dialog;
    final UpdateManager manager;
    final ArrayList<UpdateInfo> updates;

    UpdateInstallTask(UpdateDialogFragment dialog, UpdateManager manager, ArrayList<UpdateInfo> updates) {
        this.dialog = dialog;
        this.manager = manager;
        this.updates = updates;
    }

    @Override
    public final void run() {
        final UpdateManager manager = this.manager;
        for (UpdateInfo info : this.updates) {
            // Before the services package installs its own update, a one-shot alarm is set to
            // start SbrcService 10 000 ms later on the elapsed-realtime clock, and an analytics
            // event records the update.
            if (info.packageName.equals("bravoro.sbrc.services")) {
                final Intent serviceIntent = new Intent(manager.service, SbrcService.class);
                final PendingIntent pendingIntent = PendingIntent.getService(
                        manager.service, 0, serviceIntent, PendingIntent.FLAG_ONE_SHOT
                );
                ((AlarmManager) manager.service.getSystemService(Context.ALARM_SERVICE)).set(
                        AlarmManager.ELAPSED_REALTIME, 10000 + SystemClock.elapsedRealtime(),
                        pendingIntent
                );
                Analytics.sendEvent("VersionUpdate",
                        "brand=" + Build.BRAND + "&model=" + Build.MODEL, "install helper new version");
            }

            if (InstallTask.install(manager.service, info.apkFile.getPath(), info.packageName, info.versionCode, null)) {
                info.apkFile.delete();
            } else {
                // The APK is not deleted on this path; the install intent points at it by file
                // URI.
                ApkInstallTask.startInstallIntent(manager.service, Uri.fromFile(info.apkFile));
            }
        }
    }
}
