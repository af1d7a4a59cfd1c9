/*
 * Handles package add and remove broadcasts. Each one clears the cached app and icon lists and
 * ends in a package rescan. An added package completes any pending install: it shows the overlay
 * notice, notifies PackageInstaller, fires a launch that was queued for it, and raises an event. A
 * removal that is not part of a replacement drops the pending install and the queued launch, then
 * raises its own event.
 */
package bravoro.sbrc.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import bravoro.sbrc.injection.PackageInstaller;
import bravoro.sbrc.overlay.AppInstallOverlay;

final class PackageReceiver extends BroadcastReceiver {
    final SbrcService service;

    PackageReceiver(final SbrcService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Log.e("SBRC", "Clear cache?");

        final ServerHelper server = service.serverHelper;
        // Both caches are cleared before anything else, so even broadcasts that end early leave no
        // stale app list.
        server.cachedApps = null;
        server.cachedIcons = null;

        new StringBuilder("Updating app list due to intent ").append(intent);

        final Uri data = intent.getData();
        // With no package URI or no action, nothing package-specific can be done, so only a rescan
        // follows.
        if (data == null) {
            service.packageScanner.rescan();
            return;
        }

        final String packageName = data.getSchemeSpecificPart();
        final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        final String action = intent.getAction();

        if (action == null) {
            service.packageScanner.rescan();
            return;
        }

        final int eventCode;

        switch (action) {
        case Intent.ACTION_PACKAGE_ADDED:
            eventCode = 0;
            break;
        case Intent.ACTION_PACKAGE_REMOVED:
            eventCode = 1;
            break;
        default:
            // Any other action maps to -1, which no case handles, so only the cache clear and the
            // rescan apply.
            eventCode = -1;
            break;
        }

        switch (eventCode) {
        case 0: {
            // 2 reports an update of an existing package, 1 a fresh install.
            final int code = replacing ? 2 : 1;

            // The pending entry, put there by reportInstallApp, is removed whether or not the
            // overlay exists, so each install shows its notice at most once.
            final PendingInstall pending = server.service.removePending(packageName);
            if (pending != null) {
                final String appName = pending.appName;
                final Bitmap icon = pending.icon;
                final String nickname = pending.nickname;
                final Bitmap avatar = pending.avatar;
                final ActivePackageMonitor monitor = server.service.packageMonitor;
                if (monitor.installOverlay != null) {
                    final AppInstallOverlay overlay = monitor.installOverlay;
                    final Message message = overlay.obtainMessage(10, icon);
                    final Bundle bundle = new Bundle(3);
                    bundle.putString("appName", appName);
                    bundle.putParcelable("avatar", avatar);
                    bundle.putString("nickname", nickname);
                    message.setData(bundle);
                    overlay.sendMessage(message);
                }
            }

            PackageInstaller.notifyInstalled(packageName);

            final Pair<Intent, LaunchType> pendingLaunch =
                    server.pendingLaunches.remove(packageName);

            // A launch queued while the package was missing, such as the player from reportMedia,
            // runs now that it is installed.
            if (pendingLaunch != null) {
                pendingLaunch.second.launch(server.service, pendingLaunch.first);
            }

            server.service.onEvent(code, packageName);

            break;
        }
        case 1: {
            // On Android an update sends a removal flagged as replacing, followed by an add. That
            // removal is ignored so the pending state survives until the add arrives.
            if (!replacing) {
                server.service.removePending(packageName);
                server.pendingLaunches.remove(packageName);
                server.service.onEvent(3, packageName);
            }

            break;
        }
        }

        service.packageScanner.rescan();
    }
}
