package bravoro.sbrc.miniservices;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

/**
 * ApkInstallTask handles the process of downloading an APK and installing it to the device.
 *
 * Status codes: 0 = success, 4 = cancelled, 5 = temporary file failed, 6 = download failed,
 * 10 = install failed.
 */
@SuppressWarnings("unchecked")
public abstract class ApkInstallTask extends AsyncTask {
    protected final Context context;
    public final UUID deviceId;
    public final String packageName;
    public final int version;
    private final HashMap runningTasks;
    private final int replyKey;
    private File tempFile;

    public ApkInstallTask(Context context, UUID deviceId, int replyKey, HashMap runningTasks, String packageName, int version) {
        this.context = context;
        this.deviceId = deviceId;
        this.replyKey = replyKey;
        this.runningTasks = runningTasks;
        this.packageName = packageName;
        this.version = version;
    }

    /**
     * Check whether the given package is at least version {@code version}.
     * @param packageManager The PackageManager for the current context.
     * @param packageId The package ID to compare to.
     * @param version The version to check.
     * @return true if the version of package given by {@code packageId} is at least {@code version}.
     */
    public static boolean isPackageAtLeastVersion(PackageManager packageManager, String packageId, int version) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageId, PackageManager.GET_META_DATA);
            return packageInfo.versionCode >= version;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Find the best directory for storing temporary files created when pushing APK updates.
     *
     * The external cache directory is tried first, then the internal cache directory, then the
     * external files directory and finally the internal files directory.
     *
     * @param context A Context for determining the appropriate directory.
     * @return The first writable directory, or {@code null} if no such directory can be located.
     */
    public static File findTempDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir != null && dir.isDirectory() && dir.canWrite()) {
            return dir;
        }

        dir = context.getCacheDir();
        if (dir != null && dir.isDirectory() && dir.canWrite()) {
            return dir;
        }

        dir = context.getExternalFilesDir(null);
        if (dir != null && dir.isDirectory() && dir.canWrite()) {
            return dir;
        }

        dir = context.getFilesDir();
        if (dir != null && dir.isDirectory() && dir.canWrite()) {
            return dir;
        }

        return null;
    }

    private int createTempFile() {
        final File tempFolder = findTempDir(context);
        try {
            tempFile = File.createTempFile("temp", ".apk", tempFolder);
            tempFile.setReadable(true, false);
        } catch (IOException e) {
            Log.e("SBRC", "Cannot create temporary file? (tempFolder = " + tempFolder + ")", e);
            return 5;
        }
        return 0;
    }

    private int download(URL url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            final int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return 6;
            }
            final int totalBytes = connection.getContentLength();

            in = connection.getInputStream();
            out = new BufferedOutputStream(new FileOutputStream(tempFile));
            final byte[] buffer = new byte[4096];
            long nextNotification = -1;
            int bytesRead;
            int totalBytesRead = 0;
            while ((bytesRead = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    return 4;
                }
                totalBytesRead += bytesRead;
                out.write(buffer, 0, bytesRead);

                final long now = SystemClock.uptimeMillis();
                if (now >= nextNotification) {
                    nextNotification = now + 500;
                    // We are only in this branch every 500 ms or so.
                    reportState(0, totalBytesRead, totalBytes, (byte) 0);
                    Log.v("SBRC-InstallApp", "Progress " + totalBytesRead + "/" + totalBytes + " (" + (totalBytesRead * 100 / totalBytes) + "%)");
                }
            }
            out.flush();

            return 0;

        } catch (IOException e) {
            Log.e("SBRC", "IOException while downloading", e);
            return 6;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) { }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) { }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportState(int status, long bytesReceived, long bytesTotal, byte state) {
        final InstallListener listener = (InstallListener) context;
        listener.onTaskProgress(deviceId, replyKey, status, bytesReceived, bytesTotal, state);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        final URL[] urls = (URL[]) params;
        int status;
        status = createTempFile();
        if (status != 0) {
            return status;
        }
        status = download(urls[0]);
        if (status != 0) {
            tempFile.delete();
            return status;
        }
        // State 1: installing.
        reportState(0, 0, 0, (byte) 1);
        final InstallListener installListener = (InstallListener) context;
        installListener.onEvent(6, packageName);

        final String path = tempFile.getAbsolutePath();
        if (installFromPath(path)) {
            tempFile.delete();
            status = 0;
        } else if (startInstallIntent(context, Uri.fromFile(tempFile))) {
            tempFile.deleteOnExit();
            status = 0;
        } else {
            status = 10;

        }
        if (status != 0) {
            return 10;
        }

        return status;
    }

    @Override
    protected void onCancelled(Object result) {
        finish(4);
    }

    @Override
    protected void onPostExecute(Object result) {
        finish((Integer) result);
    }

    private void finish(Integer status) {
        runningTasks.remove(packageName);
        // State 2: done.
        reportState(status, 0, 0, (byte) 2);
    }

    /**
     * Starts an intent to view/install the APK file resolved by {@code installUri}
     * to the device. If successful, the user will thereafter be shown an interface
     * prompting to install the APK.
     * @param context The Context within which the install is executed.
     * @param installUri URI of the APK file to be installed.
     * @return {@code true} if the install dialog is shown, {@code false} if an error
     *         occurs.
     */
    public static boolean startInstallIntent(Context context, Uri installUri) {
        boolean result = false;

        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(installUri, "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(install);
            result = true;
        } catch (ActivityNotFoundException e) {
            // No activity can install the APK.
        }

        return result;
    }

    protected abstract boolean installFromPath(String path);
}
