/*
 * Receives a downloaded update APK through the install hook inherited from ApkInstallTask, checks
 * its SHA-1 against the value given at construction, moves it to the location held in an
 * UpdateInfo, and hands that UpdateInfo to the UpdateManager for scheduling. The constructor gives
 * the parent task an UpdateDownloadListener and the manager's downloads, so download callbacks go
 * to that listener while the finished file arrives in installFromPath.
 */
package bravoro.sbrc.update;

import android.util.Log;

import bravoro.sbrc.miniservices.ApkInstallTask;
import bravoro.sbrc.services.SbrcLog;
import bravoro.sbrc.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

final class DownloadUpdateTask extends ApkInstallTask {
    final UpdateManager updater;

    private final UpdateInfo updateInfo;
    private final String sha1;

    protected DownloadUpdateTask(UpdateManager updateManager,
            String packageName, String appName, String version, int versionCode, File downloadedFile, String changelog, String sha1) {
        super(new UpdateDownloadListener(updateManager), new UUID(0L, 0L), 0,
              updateManager.downloads, packageName, versionCode);
        this.updater = updateManager;
        updateInfo = new UpdateInfo(packageName, appName, version, versionCode, downloadedFile, changelog);
        this.sha1 = sha1;
    }

    @Override
    protected boolean installFromPath(String filePath) {
        File downloadedFile = new File(filePath);
        // When the checksum does not match, the file is neither moved nor scheduled.
        if (!UpdateManager.verifyChecksum(downloadedFile, sha1)) {
            Log.e("SBRC", "Incorrect SHA-1 for " + filePath + ", not going to update");
        } else {
            boolean shouldCopyFallback = true;

            // Renaming is tried first because it moves the file without copying its bytes.
            // File.renameTo can fail, for example across file systems, and a failure falls through
            // to the stream copy below.
            if (downloadedFile.renameTo(updateInfo.apkFile)) {
                shouldCopyFallback = false;
            }

            if (shouldCopyFallback) {
                // rename failed, copy the file instead
                FileInputStream stream = null;
                FileOutputStream dest = null;
                try {
                    stream = new FileInputStream(downloadedFile);
                    dest = new FileOutputStream(updateInfo.apkFile);
                    IoUtils.copy(stream, dest);
                } catch (IOException e) {
                    SbrcLog.logError("Fail to save the update APK to " + updateInfo.apkFile, e);
                    return true;
                } finally {
                    // Both streams are closed here whether the copy succeeded or threw. Either may
                    // still be null if its constructor failed.
                    IoUtils.closeQuietly(stream);
                    IoUtils.closeQuietly(dest);
                }
            }

            // fix the permissions
            //noinspection ResultOfMethodCallIgnored
            updateInfo.apkFile.setReadable(true, false);
            // This is reached only once the APK sits at updateInfo.apkFile and has been made
            // readable by all users. The manager then gets the finished UpdateInfo.
            updater.scheduleUpdate(packageName, updateInfo);
        }

        return true;
    }
}
