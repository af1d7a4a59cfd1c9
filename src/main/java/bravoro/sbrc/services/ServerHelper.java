/*
 * Carries out the phones' app requests on this handler's thread and answers through the native
 * server or sendAsyncResult. It keeps a lazily built list of launcher apps, a cache of scaled PNG
 * icons keyed by launch action and size, and the package of each started install. Installs go
 * through AppInstallManager. A failure to start is reported through the service and undone with
 * dropPending. A started install is recorded here and removed by SbrcService.onTaskProgress when
 * it ends.
 */
package bravoro.sbrc.services;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import bravoro.sbrc.client.AppInfo;
import bravoro.sbrc.miniservices.AppInstallManager;
import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.ListAppsResultRunnable;
import bravoro.sbrc.overlay.DrawableUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Runs the phones' app requests on the main thread: 1 list apps, 2 start app, 3 install app,
 * 4 app icon. An app's launch action is its flattened launcher component.
 */
final class ServerHelper extends Handler {
    final SbrcService service;
    final AppInstallManager installManager;
    final Map<String, Pair<Intent, LaunchType>> pendingLaunches = new HashMap<String, Pair<Intent, LaunchType>>();
    /**
     * The package of each started install, by phone and reply key.
     */
    final Map<Pair<UUID, Integer>, String> runningInstalls = new HashMap<Pair<UUID, Integer>, String>();
    /**
     * Built on the first list request; case 1 reuses it after that until rescan runs again.
     */
    AppInfo[] cachedApps;
    /**
     * Created on the first icon request.
     */
    Map<String, byte[]> cachedIcons;

    ServerHelper(final SbrcService service) {
        this.service = service;
        this.installManager = new AppInstallManager(new InstallTaskFactory());
    }

    /**
     * Lists the launcher activities again.
     */
    final void rescan() {
        final PackageManager pm = service.getPackageManager();
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> activities = pm.queryIntentActivities(launcher, 0);
        final AppInfo[] apps = new AppInfo[activities.size()];

        for (int i = 0; i < apps.length; i++) {
            final ResolveInfo info = activities.get(i);
            final ActivityInfo activity = info.activityInfo;
            // Stays 0 when the package info cannot be found.
            int version = 0;
            try {
                version = pm.getPackageInfo(activity.packageName, 0).versionCode;
            } catch (final PackageManager.NameNotFoundException e) {
                // Listed but gone since.
            }
            // The launch action is the flattened component, e.g.
            // "com.example.app/com.example.app.Main", which startApp and loadIcon unflatten again.
            apps[i] = new AppInfo(String.valueOf(info.loadLabel(pm)), activity.packageName,
                    new ComponentName(activity.packageName, activity.name).flattenToString(), null,
                    version, (activity.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0,
                    false);
        }

        cachedApps = apps;
    }

    private int startApp(final String launchAction) {
        final ComponentName component = ComponentName.unflattenFromString(launchAction);
        if (component == null) {
            // The same 1201 goes back to the phone for an unparseable action as for an activity
            // that is not found; 0 means started.
            return 1201;
        }
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        // NEW_TASK is needed because the service context is not an activity; without it
        // startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            LaunchType.kActivity.launch(service, intent);
        } catch (final ActivityNotFoundException e) {
            return 1201;
        }
        return 0;
    }

    private byte[] loadIcon(final String launchAction, final int size) {
        // A key looks like "com.example.app/com.example.app.Main@96", so each size of one app is
        // cached separately.
        final String key = launchAction + "@" + size;
        if (cachedIcons == null) {
            cachedIcons = new HashMap<String, byte[]>();
        }
        byte[] icon = cachedIcons.get(key);
        if (icon == null) {
            final ComponentName component = ComponentName.unflattenFromString(launchAction);
            final Bitmap bitmap = DrawableUtils.toBitmap(service.loadAppIcon(
                    component == null ? launchAction : component.getPackageName()));
            if (bitmap == null) {
                // A missing icon is not cached, so the next request tries again.
                return null;
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Scaled to size x size whatever its aspect. PNG is lossless, so the quality argument
            // does not change the output.
            Bitmap.createScaledBitmap(bitmap, size, size, true).compress(Bitmap.CompressFormat.PNG, 100, out);
            icon = out.toByteArray();
            cachedIcons.put(key, icon);
        }
        return icon;
    }

    @Override
    public final void handleMessage(final Message msg) {
        final SbrcServiceNative binder = service.binder;

        switch (msg.what) {
        case 1: {
            if (cachedApps == null) {
                rescan();
            }
            // The result is sent on BaseServiceNative.executor, off this thread; obj is the device
            // and arg1 the reply key.
            BaseServiceNative.executor.execute(new ListAppsResultRunnable(binder,
                    binder.nativeHandle, (UUID) msg.obj, msg.arg1, cachedApps, cachedApps.length));
            break;
        }
        case 2: {
            // obj pairs the device with the launch action to start.
            final Pair<UUID, String> request = (Pair<UUID, String>) msg.obj;
            binder.sendAsyncResult(request.first, msg.arg1, startApp(request.second));
            break;
        }
        case 3: {
            final UUID deviceId = (UUID) msg.obj;
            final Bundle data = msg.getData();
            final String packageName = data.getString("package");
            // arg1 is the reply key and arg2 the version; the package and URL come from the data
            // bundle.
            final int code = installManager.installOrUpdate(service, deviceId, msg.arg1,
                    packageName, msg.arg2, data.getString("url"));
            if (code == 0) {
                // Recorded so that onTaskProgress can find the package when the task ends.
                runningInstalls.put(Pair.create(deviceId, msg.arg1), packageName);
            } else {
                service.onTaskState(deviceId, msg.arg1, code);
                // 11: the running install of the package keeps its request.
                if (code != 11) {
                    service.dropPending(packageName);
                }
            }
            break;
        }
        case 4: {
            final UUID deviceId = (UUID) msg.obj;
            // arg2 is the icon size in pixels; a null icon is passed on to the phone as it is.
            final byte[] icon = loadIcon(msg.getData().getString("launchAction"), msg.arg2);
            BaseServiceNative.getAppIconResult(binder.nativeHandle, deviceId.getMostSignificantBits(),
                    deviceId.getLeastSignificantBits(), msg.arg1, icon);
            break;
        }
        default:
            break;
        }
    }
}
