package bravoro.sbrc.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;

import bravoro.sbrc.miniservices.ApkInstallTask;
import bravoro.sbrc.services.SbrcService;
import bravoro.sbrc.util.HttpAsync;
import bravoro.sbrc.util.NamedThreadFactory;
import bravoro.sbrc.util.ResponseHandler;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Checks if any updates are available and installs them.
 * <p>
 * The manager queries the update servers, downloads newer APK files of
 * installed packages into a cache folder and then asks the user which updates
 * should be installed.
 */
public final class UpdateManager extends Handler {

    /**
     * Threads used to check for updates in background.
     */
    private final static ExecutorService EXECUTOR = Executors.newFixedThreadPool(
                2, new NamedThreadFactory("Check update"));

    private static UpdateManager instance = null;

    /** Maps package names to their running download tasks. */
    final HashMap downloads = new HashMap();
    /** List of updates to be scheduled once all downloads are finished. */
    private final HashMap pendingUpdates = new HashMap();

    /** Callback for JSON update info. */
    private final ResponseHandler infoCallback = new UpdateListParser(this);
    /** Callback for the version list. */
    private final ResponseHandler listCallback = new UpdateResponseHandler(this);
    /** Temporary path to hold temporary APK files before install. */
    final File cacheDir;
    /** Service hosting the UpdateManager listener. */
    final SbrcService service;

    /** Initializes the SBRC update manager once. */
    public static void init(SbrcService host) {
        if (instance == null) {
            instance = new UpdateManager(host);
        }
    }

    /** Forgets the instance, so that the next init binds a new service (tests). */
    static void reset() {
        instance = null;
    }

    /** The store's API host: the system property sbrc.api.base, or the vendor's by default. */
    static String apiBase() {
        return System.getProperty("sbrc.api.base", "https://api.vendor.example");
    }

    /** @return Singleton instance for the update manager. */
    public static UpdateManager getInstance() {
        return instance;
    }

    private UpdateManager(SbrcService host) {
        service = host;
        final File tempDir = ApkInstallTask.findTempDir(host);
        if (tempDir != null) {
            cacheDir = new File(tempDir, "updates");
            cacheDir.mkdir();
            cacheDir.setReadable(true, false);
            cacheDir.setExecutable(true, false);
        } else {
            cacheDir = null;
        }
    }

    /**
     * Downloads the update server lists and starts downloading available updates.
     * @param force Whether to always check for updates regardless of check time.
     * @return A result code from {@link UpdateResult}.
     */
    public final int checkForUpdates(boolean force) {
        if (cacheDir == null) {
            Log.e("SBRC", "No cache folder, cannot update.");
            return UpdateResult.NO_CACHE_FOLDER;
        }

        final SharedPreferences prefs = service.getSharedPreferences("bravoro.sbrc.services", 
                Context.MODE_PRIVATE);
        final long lastCheck = prefs.getLong("check_update_time_v2.0", 0);
        final long now = System.currentTimeMillis();
        if (!force && (now - lastCheck) < DateUtils.DAY_IN_MILLIS) {
            return UpdateResult.CHECKED_RECENTLY;
        }

        prefs.edit().putLong("check_update_time_v2.0", now).apply();
        HttpAsync.submitJson(EXECUTOR, apiBase() + "/store/apps?_format=json&category=extension", infoCallback);
        HttpAsync.submitFetch(EXECUTOR, System.getProperty("sbrc.apps.base", "https://apps.vendor.example")
                + "/remote-tv/version.json", listCallback);
        return !downloads.isEmpty() ? UpdateResult.UPDATES_FOUND : UpdateResult.NO_UPDATES;
    }

    /**
     * Updates found during the check.
     */
    final void scheduleUpdate(String packageName, UpdateInfo info) {
        pendingUpdates.put(packageName, info);
        new StringBuilder("Scheduled update for ").append(pendingUpdates.size())
                .append(" packages");
        removeMessages(1);
        sendMessageDelayed(obtainMessage(1), 5000);
    }

    final void queueDownload(String packageId, String appName, String version,
                             String downloadUrl, int versionCode, String description,
                             String sha1) {
        if (packageId == null || appName == null || version == null || downloadUrl == null
                || downloads.containsKey(packageId)) {
            return;
        }

        try {
            final PackageInfo pack = service.getPackageManager().getPackageInfo(packageId,
                    PackageManager.GET_META_DATA);
            if (pack.versionCode >= versionCode) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        File downloadFile = new File(cacheDir, packageId + "-" + versionCode + ".apk");
        if (downloadFile.isFile() && verifyChecksum(downloadFile, sha1)) {
            scheduleUpdate(packageId, new UpdateInfo(packageId, appName, version, versionCode,
                    downloadFile, description));
            return;
        }
        downloadFile.delete();

        Log.i("SBRC", "Going to download [" + downloadUrl + "] for " + appName + " v" + version +
                "." + versionCode);

        URL url;
        try {
            url = new URL(downloadUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
        final DownloadUpdateTask download = new DownloadUpdateTask(this, packageId, appName,
                version, versionCode, downloadFile, description, sha1);
        downloads.put(packageId, download);
        download.execute(new URL[]{url});
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (!downloads.isEmpty()) {
                    new StringBuilder("Download not yet complete, remaining: ").append(downloads.keySet());
                } else {
                    new StringBuilder("Going to update ").append(pendingUpdates.size()).append(" packages");
                    final Intent intent = new Intent(service, UpdateDialogActivity.class);
                    intent.putParcelableArrayListExtra("infos", new ArrayList(pendingUpdates.values()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    service.startActivity(intent);
                    pendingUpdates.clear();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Verifies a downloaded file matches its expected checksum.
     * @param file File to check.
     * @param checksum Expected checksum, if null, assume file is valid.
     * @return Whether the file matches the supplied checksum.
     */
    static boolean verifyChecksum(File file, String checksum) {
        boolean valid = false;
        try {
            valid = checksum == null ||
                    checksum.equals(
                            com.google.common.io.Files.hash(file, com.google.common.hash.Hashing.sha1()).toString());
        } catch (IOException e) {}
        return valid;
    }
}
