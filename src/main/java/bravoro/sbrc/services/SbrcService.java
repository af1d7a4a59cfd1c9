/*
 * The TV-side service that ties the phones, the bound TV apps and the install overlay together.
 * onCreate builds the binder with its native handle, the mini-service host with menu and mute
 * support, the app-request handler, the foreground monitor and the install overlay, and registers
 * four receivers. Only then does it publish the service and start the native loop and the monitor.
 * Install progress comes in through onTaskProgress, goes to the phone and to the overlay as
 * messages, and a failed install is undone through dropPending. onDestroy unregisters the
 * receivers, interrupts the worker and the monitor, and destroys the native handle.
 */
package bravoro.sbrc.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;

import bravoro.sbrc.Identity;
import bravoro.sbrc.SbrcClient;
import bravoro.sbrc.analytics.Analytics;
import bravoro.sbrc.injection.InputTextReader;
import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.InstallListener;
import bravoro.sbrc.miniservices.MiniService;
import bravoro.sbrc.miniservices.OverlayFactory;
import bravoro.sbrc.miniservices.ServiceHost;
import bravoro.sbrc.overlay.AppInstallOverlay;
import bravoro.sbrc.ui.menu.MenuHandler;
import bravoro.sbrc.update.UpdateManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TV side of the remote control: phones reach it through the native server, TV apps through
 * the binder returned by onBind.
 */
public class SbrcService extends Service implements InstallListener {
    /**
     * Set only at the end of onCreate and cleared first in onDestroy, so getInstance gives null
     * while the service is half built or being torn down.
     */
    private static SbrcService instance;

    SbrcServiceNative binder;
    ServerHelper serverHelper;
    ActivePackageMonitor packageMonitor;
    final Map<String, PendingInstall> pendingInstalls = new ConcurrentHashMap<String, PendingInstall>();
    ServerHelper packageScanner;

    private Thread worker;
    private NetworkReceiver networkReceiver;
    private PackageReceiver packageReceiver;
    private InstallRequestReceiver installRequestReceiver;
    private MediaStatusReceiver mediaStatusReceiver;

    public static SbrcService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UpdateManager.init(this);

        binder = new SbrcServiceNative(this);
        // The native handle must exist before anything below uses binder.nativeHandle: publish,
        // start, and the native calls for results.
        binder.nativeHandle = BaseServiceNative.create();
        InputTextReader.init(binder);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final ServiceHost host = new ServiceHost() {
            @Override
            public MiniService newService() {
                return new MiniService() {
                    private String nickname;

                    @Override
                    public void onClientConnected(final Identity identity) {
                        nickname = identity.nickname;
                        super.onClientConnected(identity);
                    }

                    /**
                     * The first avatar after the phone connected greets it on the TV (message 1).
                     */
                    @Override
                    public void setBitmap(final Bitmap bitmap) {
                        // Read before super.setBitmap, so the check sees the state from before
                        // this bitmap arrived.
                        final boolean greet = !bitmapLoaded;
                        super.setBitmap(bitmap);
                        if (greet) {
                            sendOverlayMessage(1, bitmap, "nickname", nickname);
                        }
                    }
                };
            }
        };
        host.service = binder;
        host.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            host.isMuteMethod = AudioManager.class.getMethod("isMasterMute");
            // If isMasterMute is found but setMasterMute is not, isMuteMethod stays set and
            // setMuteMethod stays unset.
            host.setMuteMethod = AudioManager.class.getMethod("setMasterMute", boolean.class, int.class);
        } catch (final NoSuchMethodException e) {
            // Hidden API missing: the menu leaves mute alone.
        }
        // The menu gets its own overlay window and the screen size in pixels as {width, height}.
        host.menu = new MenuHandler(this, OverlayFactory.createOverlay(this, "SBRC menu"),
                new int[]{metrics.widthPixels, metrics.heightPixels});
        SbrcClient.attach(binder);
        // The host is handed over only after its service, audio and menu fields are all filled.
        binder.setHandler(host);

        serverHelper = new ServerHelper(this);
        // Both fields point to one ServerHelper, so its app cache and runningInstalls are shared
        // through either name.
        packageScanner = serverHelper;
        packageMonitor = new ActivePackageMonitor(this);
        packageMonitor.installOverlay = new AppInstallOverlay(this, metrics);
        // The overlay's view tree goes into its own overlay window, separate from the menu's.
        OverlayFactory.createOverlay(this, "SBRC install").addView(packageMonitor.installOverlay.container);

        networkReceiver = new NetworkReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        packageReceiver = new PackageReceiver(this);
        final IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // neither action.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        installRequestReceiver = new InstallRequestReceiver(this);
        registerReceiver(installRequestReceiver, new IntentFilter("bravoro.sbrc.install.player"));
        mediaStatusReceiver = new MediaStatusReceiver(this);
        registerReceiver(mediaStatusReceiver, new IntentFilter("bravoro.sbrc.player.status"));

        Analytics.initialize(this, "2.1.2");

        // Features are loaded before publishing, and instance is set only after resubscribe. The
        // worker and the monitor start last, so they find every field set.
        binder.loadServerFeatures();
        BaseServiceNative.publish(binder.nativeHandle, binder.getServiceName());
        binder.resubscribe();
        instance = this;
        startWorker();
        packageMonitor.start();
    }

    @Override
    public void onDestroy() {
        instance = null;
        unregisterReceiver(networkReceiver);
        unregisterReceiver(packageReceiver);
        unregisterReceiver(installRequestReceiver);
        unregisterReceiver(mediaStatusReceiver);
        // stop only interrupts the worker; the native loop ends when destroy releases its handle
        // below.
        stop();
        packageMonitor.interrupt();
        BaseServiceNative.destroy(binder.nativeHandle);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Every bound TV app gets the same binder.
        return binder;
    }

    /**
     * Runs the native server loop on its own thread unless it is running already.
     */
    final synchronized void startWorker() {
        // Synchronized with stop, so two calls cannot both find no live worker and start two
        // loops.
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocks for as long as the native loop runs on this handle.
                    binder.start(binder.nativeHandle);
                }
            }, "SBRC server");
            worker.start();
        }
    }

    /**
     * The native loop ends only with its handle, so the worker is kept: start runs no second loop.
     */
    final synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
        }
    }

    final void start(final Context context) {
        startWorker();
    }

    final PendingInstall removePending(final String packageName) {
        // Returns null when no request was pending for the package.
        return pendingInstalls.remove(packageName);
    }

    /**
     * Undoes an install request that ends without an install, as a cancel does.
     */
    final void dropPending(final String packageName) {
        removePending(packageName);
        // Message 13 is sent even when nothing was pending, so the overlay is told in every case.
        sendOverlayMessage(13, null, "packageName", packageName);
    }

    final Drawable loadAppIcon(final String packageName) {
        try {
            // A package that is not installed gives null, which DrawableUtils.toBitmap turns into
            // a null bitmap.
            return getPackageManager().getApplicationIcon(packageName);
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Sends the install overlay a message whose data holds one string.
     */
    final void sendOverlayMessage(final int what, final Object obj, final String key,
            final String value) {
        // installOverlay is set in onCreate right after packageMonitor, so this check covers calls
        // made before that.
        final AppInstallOverlay overlay = packageMonitor.installOverlay;
        if (overlay != null) {
            // obj becomes Message.obj; the string goes in the data bundle under key.
            final Message message = overlay.obtainMessage(what, obj);
            final Bundle data = new Bundle(1);
            data.putString(key, value);
            message.setData(data);
            overlay.sendMessage(message);
        }
    }

    /**
     * Shows the launching notification for an app started from a phone.
     */
    final void sendAppMessage(final String appInfo, final Bitmap avatar, final String nickname) {
        final AppInstallOverlay overlay = packageMonitor.installOverlay;
        if (overlay != null) {
            // appInfo may be a flattened component or a bare package: "com.example.app/.Main"
            // yields package com.example.app, while "com.example.app" has no '/', unflattens to
            // null, and is used as the package as it is.
            final ComponentName component = ComponentName.unflattenFromString(appInfo);
            // Message 8 carries the icon drawable, which may be null, as obj.
            final Message message = overlay.obtainMessage(8,
                    loadAppIcon(component == null ? appInfo : component.getPackageName()));
            final Bundle data = new Bundle(3);
            data.putString("appName", appInfo);
            data.putString("nickname", nickname);
            data.putParcelable("avatar", avatar);
            message.setData(data);
            overlay.sendMessage(message);
        }
    }

    @Override
    public void onTaskState(final UUID deviceId, final int replyKey, final int code) {
        binder.sendAsyncResult(deviceId, replyKey, code);
    }

    @Override
    public void onTaskProgress(final UUID deviceId, final int replyKey, final int status,
            final long done, final long total, final byte state) {
        // The device UUID is split into its two 64-bit halves for the native call.
        BaseServiceNative.installAppResult(binder.nativeHandle, deviceId.getMostSignificantBits(),
                deviceId.getLeastSignificantBits(), replyKey, status, done, total, state);

        final AppInstallOverlay overlay = packageMonitor.installOverlay;
        if (overlay != null) {
            final Message message = overlay.obtainMessage(11);
            final Bundle data = new Bundle(3);
            data.putLong("downloaded", done);
            data.putLong("totalSize", total);
            // Only an ended task with status 0 counts as completed; state 2 with status 4 gives
            // false.
            data.putBoolean("hasCompleted", state == 2 && status == 0);
            message.setData(data);
            overlay.sendMessage(message);
        }
        if (state == 2) {
            // The entry is removed on any end, whatever the status, so a later end for the same
            // key finds no package.
            final String packageName =
                    serverHelper.runningInstalls.remove(Pair.create(deviceId, replyKey));
            // 4: reportCancelInstallApp has undone the request already.
            if (status != 0 && status != 4 && packageName != null) {
                // On success (status 0) the request stays until the package is added.
                dropPending(packageName);
            }
        }
    }

    /**
     * Tells every phone: 1 added, 2 replaced, 3 removed, 4 install started, 5 cancelled, 6 about to
     * install.
     */
    @Override
    public void onEvent(final int event, final String packageName) {
        // Forwards the event code and package to the native server, which sends it to the phones.
        BaseServiceNative.appUpdate(binder.nativeHandle, event, packageName);
    }
}
