/*
 * Installs and uninstalls packages by trying each PackageInstaller that createPackageInstallers
 * returns. After each attempt it checks the PackageManager to see whether the package is now
 * present at the required version, and reports success or failure as analytics events. The
 * instance form plugs install into ApkInstallTask through installFromPath, passing the task's
 * package, version and device id.
 */
package bravoro.sbrc.services;

import android.content.pm.PackageManager;

import bravoro.sbrc.analytics.Analytics;
import bravoro.sbrc.injection.InputTextReader;
import bravoro.sbrc.injection.PackageInstaller;
import bravoro.sbrc.miniservices.ApkInstallTask;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public final class InstallTask extends ApkInstallTask {
    private final SbrcService service;

    protected InstallTask(final SbrcService service, final UUID deviceId, final int replyKey,
            final HashMap runningTasks, final String packageName,
            final int version) {
        super(service, deviceId, replyKey, runningTasks, packageName, version);
        new StringBuilder("Created download task for ").append(packageName).append(
                ", current task map = ").append(runningTasks);
        this.service = service;
    }

    /**
     * Returns 1201 when the package is absent before any attempt, 0 as soon as one installer has
     * removed it, and 5 when every installer has been tried and the package is still present.
     */
    public static int uninstall(final SbrcService service, final String packageName) {
        final PackageManager pm = service.getPackageManager();

        // Integer.MIN_VALUE as the minimum version makes this a plain "is installed at any
        // version" check.
        if (!isPackageAtLeastVersion(pm, packageName, Integer.MIN_VALUE)) {
            return 1201;
        } else {
            Analytics.sendEvent("StartUninstallApp", "packageName=" + packageName, "uninstall app");
            for (final PackageInstaller installer : (List<PackageInstaller>) PackageInstaller.createPackageInstallers(service)) {
                new StringBuilder("Trying to uninstall ").append(packageName).append(" using ")
                        .append(installer);
                installer.uninstall(packageName);

                if (!isPackageAtLeastVersion(pm, packageName, Integer.MIN_VALUE)) {
                    new StringBuilder("Package ").append(packageName).append(
                            " successfully removed");
                    return 0;
                }
            }

            Analytics.sendEvent("UninstallAppFailed", "packageName=" + packageName + "&brand="
                            + android.os.Build.BRAND + "&model=" + android.os.Build.MODEL,
                    "uninstall app failed");
            return 5;
        }
    }

    /**
     * Tries each package installer in turn until the package is installed.
     */
    public static boolean install(final SbrcService service, final String apkPath,
            final String packageName, final int version, final UUID deviceId) {
        final InputTextReader reader = InputTextReader.getInstance();
        final PackageManager pm = service.getPackageManager();
        // With a device id each installer gets up to three attempts; without one, a single
        // attempt.
        final int maxTrials;

        new StringBuilder("Trying to install ").append(apkPath).append(" using nonstandard installers");

        if (deviceId != null) {
            maxTrials = 3;
        } else {
            maxTrials = 1;
        }

        for (final PackageInstaller installer : (List<PackageInstaller>) PackageInstaller.createPackageInstallers(service)) {
            // Without a device id, only installers that report uninstall support are tried at all.
            if (deviceId == null && !installer.supportsUninstall()) {
                continue;
            }

            new StringBuilder("Trying to install ").append(apkPath).append(" using ")
                    .append(installer);

            for (int trialId = 0; trialId < maxTrials; trialId++) {
                new StringBuilder("Installing trial #").append(trialId).append(", for ").append(
                        apkPath).append(" using ").append(installer);
                installer.install(packageName, apkPath);

                // Success means the package is installed at the given version or newer, not just
                // that install returned.
                if (isPackageAtLeastVersion(pm, packageName, version)) {
                    Analytics.sendEvent("InstallAppSuccess", "filePath=" + apkPath, "install app");
                    return true;
                } else if (deviceId != null) {
                    new StringBuilder("Installation failed for ").append(apkPath).append(
                            " using ").append(installer).append(", trying to authorize");

                    // After a failed attempt for a known device, the next attempt with this
                    // installer happens only while isAvailable with the text reader still holds.
                    // Otherwise the loop moves on to the next installer. For example, a failure
                    // followed by isAvailable false skips the second and third attempts.
                    if (!installer.isAvailable(reader, deviceId)) {
                        break;
                    }
                }
            }
        }

        Analytics.sendEvent("InstallAppFailed", "brand=" + android.os.Build.BRAND+ "&model=" + android.os.Build.MODEL,
                "install app");

        return false;
    }

    @Override
    protected final boolean installFromPath(String apkPath) {
        return install(service, apkPath, packageName, version, deviceId);
    }
}
