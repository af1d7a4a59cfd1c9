package bravoro.sbrc.miniservices;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

/**
 * AppInstallManager starts {@link ApkInstallTask}s and keeps track of the ones still running,
 * keyed by package name.
 */
@SuppressWarnings("unchecked")
public final class AppInstallManager {
    public final HashMap runningTasks = new HashMap();
    private final ApkInstallTaskFactory taskFactory;

    public AppInstallManager(ApkInstallTaskFactory taskFactory) {
        this.taskFactory = taskFactory;
    }

    /**
     * <p>Install or update the given APK to the device.</p>
     *
     * <p>If the download is started, the client is sent event 4 through
     * {@link InstallListener#onEvent}; progress then arrives through
     * {@link InstallListener#onTaskProgress}.</p>
     *
     * @param context The Context where {@code installOrUpdate} is called from. It must implement {@link InstallListener}.
     * @param deviceId The phone's UUID to send in callbacks for this install.
     * @param replyKey The key of the phone's request, sent in callbacks for this install.
     * @param packageName The package name to check for.
     * @param minVersion The version of the package on the device must be at least these number to not be updated.
     * @param apkUrl The URL from which the APK is downloaded.
     * @return 1200 if the package is already at least {@code minVersion}, 11 if an install of the package is
     *         already running, 13 if the URL is malformed, 0 if the install task was started.
     */
    public final int installOrUpdate(Context context, UUID deviceId, int replyKey, String packageName, int minVersion, String apkUrl) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            if (packageManager.getPackageInfo(packageName, 0).versionCode >= minVersion) {
                return 1200;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed yet.
        }
        if (runningTasks.containsKey(packageName)) {
            return 11;
        }

        URL url;
        try {
            url = new URL(apkUrl);
        } catch (MalformedURLException e) {
            return 13;
        }
        ApkInstallTask installTask = taskFactory.createTask(context, deviceId, replyKey, runningTasks, packageName, minVersion);
        installTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new URL[]{url});
        runningTasks.put(packageName, installTask);
        final InstallListener listener = (InstallListener) context;
        listener.onEvent(4, packageName);
        return 0;
    }
}
