/*
 * Uninstalls a package off the calling thread. It sends the result code to the requesting device,
 * then shows that result with the app icon on the install overlay when one exists.
 */
package bravoro.sbrc.services;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;

import bravoro.sbrc.overlay.AppInstallOverlay;

import java.util.UUID;

final class UninstallThread extends Thread {
    final SbrcService service;
    final String packageName;
    final UUID deviceId;
    final int replyKey;

    UninstallThread(final SbrcService service, final String packageName,
            final UUID deviceId, final int replyKey) {
        this.service = service;
        this.packageName = packageName;
        this.deviceId = deviceId;
        this.replyKey = replyKey;
    }

    @Override
    public final void run() {
        // The icon is read before the uninstall runs, while the package still exists.
        final Drawable icon = service.loadAppIcon(packageName);
        final int result = InstallTask.uninstall(service, packageName);

        service.binder.sendAsyncResult(deviceId, replyKey, result);

        final ActivePackageMonitor activePackageMonitor = service.packageMonitor;
        if (activePackageMonitor.installOverlay != null) {
            final AppInstallOverlay overlay = activePackageMonitor.installOverlay;
            final Message message = overlay.obtainMessage(12);
            // The overlay gets the same result code that was sent to the device, for example 0 on
            // removal or 5 when every installer failed.
            message.arg1 = result;
            message.obj = icon;
            final Bundle bundle = new Bundle(1);
            bundle.putString("packageName", packageName);
            message.setData(bundle);
            overlay.sendMessage(message);
        }
    }
}
