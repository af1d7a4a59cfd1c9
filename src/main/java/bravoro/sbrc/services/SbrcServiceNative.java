/*
 * Binds the native service layer to the Android service. It reports server features and the
 * service name, and it tracks callback clients through a ClientRegistry whose current client is
 * the listener. Incoming remote requests are routed to the ServerHelper handler as numbered
 * messages, to the install overlay, to shared preferences or to activities. Client state is saved
 * and restored as a ClientState, built from the right menu and exported key states, and kept as
 * the client's data in the registry.
 */
package bravoro.sbrc.services;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.Identity;
import bravoro.sbrc.NavigationMode;
import bravoro.sbrc.RightMenu;
import bravoro.sbrc.TvBrandNames;
import bravoro.sbrc.analytics.Analytics;
import bravoro.sbrc.miniservices.ApkInstallTask;
import bravoro.sbrc.miniservices.AppInstallManager;
import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.DelegatingMiniService;
import bravoro.sbrc.miniservices.MiniService;
import bravoro.sbrc.overlay.AppInstallOverlay;
import bravoro.sbrc.ui.payment.PaymentDialogActivity;
import bravoro.sbrc.update.PlayerInstallLauncher;
import bravoro.sbrc.update.UpdateManager;

import java.util.UUID;

import org.json.JSONObject;

public final class SbrcServiceNative extends BaseServiceNative {
    /**
     * Filled by loadServerFeatures and sent to the native layer only when it has at least one
     * entry.
     */
    public final JSONObject serverFeatures = new JSONObject();
    final SbrcService service;
    final ClientRegistry clients;

    private final ScreenshotTaker screenshots;

    static {
        logTag = "SBRC";
    }

    public SbrcServiceNative(final SbrcService service) {
        this.service = service;
        this.clients = new ServiceClientRegistry(this);

        screenshots = new ScreenshotTaker(this, this.service);

    }

    @Override
    public final void loadServerFeatures() {
        try {
            // The vendor class is reached by reflection, so on devices without it
            // ClassNotFoundException is ignored and no feature is added. Any other failure is
            // logged, and the features are still published.
            final Class<?> kkCommonManager = Class.forName("com.konka.android.tv.KKCommonManager");
            final Object manager = kkCommonManager
                    .getMethod("getInstance", Context.class).invoke(kkCommonManager,
                            service);
            final String platform = (String) kkCommonManager
                    .getMethod("getPlatform").invoke(manager);
            serverFeatures.put("konka_platform", platform);
        } catch (final ClassNotFoundException e) {
            // Ignore
        } catch (final Exception e) {
            SbrcLog.logError("konka.jar updated?", e);
        }

        publishServerFeatures();
    }

    public final void publishServerFeatures() {
        if (serverFeatures.length() > 0) {
            final String features = serverFeatures.toString();
            BaseServiceNative.setServerFeatures(nativeHandle, features);
        }
    }

    @Override
    public final String getServiceName() {
        // The name is derived from the brand name only on the first call. After that the value
        // stored under "server_name" is returned, including one set by reportSetName.
        final SharedPreferences pref = service.getSharedPreferences("bravoro.sbrc.services", 0);
        String serverName = pref.getString("server_name", null);

        if (serverName == null) {
            serverName = TvBrandNames.getBrandName(TvBrandNames.vendorId);

            final SharedPreferences.Editor edit = pref.edit();
            edit.putString("server_name", serverName);
            edit.commit();
        }

        return serverName;
    }

    @Override
    public final Context getContext() {
        return service;
    }

    @Override
    public final ISbrcServiceCallback getListener() {
        // The listener is whichever client is current in the registry, or null when none is.
        return (ISbrcServiceCallback) clients.getCurrent();
    }

    @Override
    public final void onRemoteError(final ISbrcServiceCallback client) {
        clients.unregister(client, true);
    }

    @Override
    public final Identity[] getIdentities(final ISbrcServiceCallback client) throws RemoteException {
        // Registering makes this client current before the interface mode is reset and the
        // identities are copied.
        clients.register(client);
        resetInterfaceMode();
        return copyAllClients(this.nativeHandle);
    }

    @Override
    public final Identity[] restoreState(final ISbrcServiceCallback client, final int[] ids)
            throws RemoteException {
        final ClientState storedClientState = (ClientState) clients.register(client);
        Identity[] identities;

        // A client with no saved ClientState gets an empty array, and its count slot ids[0] is set
        // to 0, so ids must have at least one element.
        if (storedClientState != null) {
            setRightMenu(storedClientState.rightMenu);
            identities = restoreStates(storedClientState.keyStates, ids);
        } else {
            ids[0] = 0;
            identities = new Identity[0];
        }

        return identities;
    }

    @Override
    public final void saveState(ISbrcServiceCallback client) {
        // Saving also clears this client as current in the registry without calling onCurrentLost,
        // so getListener returns null until the client registers again.
        final RightMenu rightMenu = getHandler().getRightMenu();
        final byte[] keyStates = exportStates();

        final ClientState savedClientState = new ClientState(keyStates,
                rightMenu, (byte) 0);

        clients.setClientData(client, savedClientState);
    }

    @Override
    public final void resubscribe() {
        super.resubscribe();
        // Called when the current client is lost: the right menu is reset, and unless the payment
        // dialog is showing, the standard arrow-key interface mode is restored.
        getHandler().setRightMenu(RightMenu.none(), service.getPackageName());
        final boolean paymentDialogShowing = PaymentDialogActivity.isShowing();

        if (!paymentDialogShowing) {
            setUserInterfaceMode(
                    NavigationMode.kArrowKeys.value, NavigationMode.kStandard.value,
                    NavigationMode.kStandard.value, NavigationMode.kStandard.value,
                    (byte) 1, (byte) 1, false);
        }
    }

    @Override
    public final void reportListApps(final long deviceIdHi, final long deviceIdLo,
            final int replyKey, final int timeout) {
        final UUID deviceId = new UUID(deviceIdHi, deviceIdLo);
        // Message 1 to ServerHelper carries the reply key in arg1, the timeout in arg2 and the
        // device UUID as obj.
        service.serverHelper.sendMessage(
                service.serverHelper.obtainMessage(
                        1, replyKey, timeout, deviceId));
    }

    private Bitmap findAvatar(final long deviceIdHi, final long deviceIdLo) {
        MiniService client = getClient(deviceIdHi, deviceIdLo);

        // Follows the delegate chain to the innermost client, whose bitmap is the avatar. If the
        // chain ends in null, there is no avatar.
        while (client instanceof DelegatingMiniService) {
            client = ((DelegatingMiniService) client).delegate;
        }

        return client == null ? null : client.bitmap;
    }

    @Override
    public final void reportStartApp(final long deviceIdHi, final long deviceIdLo,
            final int replyKey, final String appInfo) {
        final UUID deviceId = new UUID(deviceIdHi, deviceIdLo);
        final Identity identity = getIdentity(deviceId);
        final Bitmap avatar = findAvatar(deviceIdHi, deviceIdLo);

        // The nickname is read from getIdentity's result directly, so the device must have a known
        // identity here.
        service.sendAppMessage(appInfo, avatar, identity.nickname);

        service.serverHelper.sendMessage(
                service.serverHelper.obtainMessage(
                        2, replyKey, 0,
                        Pair.create(deviceId, appInfo)));

        Analytics.sendEvent("StartApp", "appinfo=" + appInfo + "&nickname=" + identity.nickname,
                "start app");
    }

    @Override
    public final void reportInstallApp(final long deviceIdHi, final long deviceIdLo,
            final int replyKey, final String packageName, final int version, final String url,
            final String appName, final byte[] icon) {
        new StringBuilder("Received install request for ").append(packageName).append(
                " from ").append(url);

        final UUID deviceId = new UUID(deviceIdHi, deviceIdLo);
        final Identity identity = getIdentity(deviceId);
        final Bitmap avatar = findAvatar(deviceIdHi, deviceIdLo);
        final Bitmap iconBitmap;

        if (icon != null) {
            iconBitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        } else {
            iconBitmap = null;
        }

        final String nickname = identity.nickname;
        final ActivePackageMonitor activePackageMonitor = service.packageMonitor;
        // The overlay dialog is shown only when an install overlay exists, but the pending entry
        // below is recorded either way.
        if (activePackageMonitor.installOverlay != null) {
            final AppInstallOverlay overlay = activePackageMonitor.installOverlay;
            final Message dialogMessage = overlay.obtainMessage(9, iconBitmap);
            final Bundle dialogData = new Bundle(4);
            dialogData.putString("packageName", packageName);
            dialogData.putString("appName", appName);
            dialogData.putParcelable("avatar", avatar);
            dialogData.putString("nickname", nickname);
            dialogMessage.setData(dialogData);
            overlay.sendMessage(dialogMessage);
        }

        // Keyed by package name. PackageReceiver removes it when the package is added,
        // cancellation removes it, and reportRequestAppStatus checks it.
        service.pendingInstalls.put(packageName,
                new PendingInstall(iconBitmap,
                        appName, avatar, identity.nickname));

        final ServerHelper server = this.service.serverHelper;
        // Message 3 carries the reply key in arg1 and the required version in arg2, with the
        // package and url in the bundle.
        final Message msg = server.obtainMessage(3, replyKey, version, deviceId);
        final Bundle data = new Bundle(2);
        data.putString("package", packageName);
        data.putString("url", url);
        msg.setData(data);
        server.sendMessage(msg);

        Analytics.sendEvent(
                "InstallApp",
                String.format("packageName=%s&deviceid=%016x:%016x", packageName,
                        deviceIdHi, deviceIdLo), "install app");
    }

    @Override
    public final void reportCancelInstallApp(final long deviceIdHi, final long deviceIdLo,
            final int replyKey, final String packageName) {
        final UUID deviceId = new UUID(deviceIdHi, deviceIdLo);

        final ServerHelper server = service.serverHelper;
        server.service.removePending(packageName);
        final AppInstallManager manager = server.installManager;
        final SbrcService context = server.service;
        // Removing the task from the running map first means it is cancelled once and cannot be
        // cancelled twice. Without a running task the reply is 1202 instead of 0, and no event 5
        // is raised.
        final ApkInstallTask prev = (ApkInstallTask) manager.runningTasks.remove(packageName);

        Log.v("SBRC-CancelInstallApp", "Cancelled installation of " + packageName + ": " + prev);

        if (prev != null) {
            prev.cancel(true);
            context.onEvent(5, packageName);
            context.onTaskState(deviceId, replyKey, 0);
        } else {
            context.onTaskState(deviceId, replyKey, 1202);
        }

        // Overlay message 13 is sent whether or not a task was found.
        service.sendOverlayMessage(13, null, "packageName", packageName);
    }

    @Override
    public final void reportUninstallApp(final long deviceIdHi, final long deviceIdLo,
            final int replyKey, final String packageName) {
        // Uninstalling tries installers one after another and checks the package each time, so it
        // runs on its own thread.
        new UninstallThread(service, packageName, new UUID(deviceIdHi, deviceIdLo), replyKey).start();
    }

    @Override
    public final void reportSetName(String serverName) {
        // The new name is committed before it is published, so getServiceName returns it from then
        // on.
        final SharedPreferences pref = service.getSharedPreferences("bravoro.sbrc.services", 0);

        final SharedPreferences.Editor editor = pref.edit();
        editor.putString("server_name", serverName);
        editor.commit();

        publish(this.nativeHandle, serverName);

        Analytics.sendEvent("Rename", "newName=" + serverName, "change name");
    }

    @Override
    public final void reportReceivedText(final long deviceIdHi, final long deviceIdLo,
            final String text) {
    }

    @Override
    public final void reportMedia(final long deviceIdHi, final long deviceIdLo,
            final int replyKey,final String url) {
        final UpdateManager updateManager = UpdateManager.getInstance();

        // Updates are checked only when an UpdateManager instance exists.
        if (updateManager != null) {
            updateManager.checkForUpdates(false);
        }
        final Intent intent = new Intent();
        intent.setClassName("bravoro.sbrc.player", "bravoro.sbrc.player.VideoActivity");
        intent.putExtra("url", url);
        intent.putExtra("deviceIdHi", deviceIdHi);
        intent.putExtra("deviceIdLo", deviceIdLo);
        intent.putExtra("replyKey", replyKey);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            service.startActivity(intent);
            // Reply 0 is sent only after startActivity returns without ActivityNotFoundException.
            sendAsyncResult(new UUID(deviceIdHi, deviceIdLo), replyKey, 0);
        } catch (final ActivityNotFoundException e) {
            asyncResult(this.nativeHandle, deviceIdHi, deviceIdLo, replyKey, 1600);

            // Launch the player once it has been installed.
            final String intentPackage = intent.getPackage();
            // setClassName sets only the component, so getPackage is null and the launch is queued
            // under the component's package. PackageReceiver fires it when that package is added.
            final String launchPackage = intentPackage == null
                    ? intent.getComponent().getPackageName() : intentPackage;
            service.serverHelper.pendingLaunches.put(launchPackage,
                    Pair.create(intent, LaunchType.kActivity));
            PlayerInstallLauncher.requestPlayerInstall(service, deviceIdHi, deviceIdLo, replyKey);
        }
    }

    @Override
    public final void reportGetAppIcon(final long deviceIdHi, final long deviceIdLo, final int replyKey,
            final String packageName, final short imageSize) {
        final UUID deviceId = new UUID(deviceIdHi, deviceIdLo);

        final ServerHelper server = service.serverHelper;
        // Message 4 carries the requested image size in arg2, and the package name is passed under
        // the "launchAction" key.
        final Message msg = server.obtainMessage(4, replyKey, imageSize, deviceId);
        final Bundle data = new Bundle(1);
        data.putString("launchAction", packageName);
        msg.setData(data);
        server.sendMessage(msg);
    }

    @Override
    public final void reportScreenshot(long deviceIdHi, long deviceIdLo, int replyKey) {
        final UUID deviceId = new UUID(deviceIdHi, deviceIdLo);
        // Screenshots run on the ScreenshotTaker's executor, not on the caller's thread.
        screenshots.executor.submit(new ScreenshotTask(screenshots, deviceId, replyKey));
    }

    @Override
    public final void reportDestroyed() {
    }

    @Override
    public final void reportRequestAppStatus(final long deviceIdHi, final long deviceIdLo,
            final String packageName) {
        // A package with a recorded pending install is reported with update code 4; all other
        // packages get the base status.
        if (this.service.pendingInstalls.containsKey(packageName)) {
            sendAppUpdate(new UUID(deviceIdHi, deviceIdLo), 4, packageName);
        } else {
            super.reportRequestAppStatus(deviceIdHi, deviceIdLo, packageName);
        }
    }
}
