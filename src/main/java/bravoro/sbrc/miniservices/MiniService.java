/*
 * Handles a device's input for a mini service: touch gestures pass through a MenuTouchHandler,
 * remote keys through handleKey, and connection callbacks ask the owning ServiceHost to fetch the
 * device's avatar. Home launches the first installed activity from a fixed list, otherwise the
 * default home intent. Volume keys open the host's volume menu, and other keys are injected as key
 * events. The landscape layout follows the mode and keyboard callbacks.
 */
package bravoro.sbrc.miniservices;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import bravoro.sbrc.Identity;
import bravoro.sbrc.MenuState;
import bravoro.sbrc.SessionEvent;
import bravoro.sbrc.TouchInputHandler;
import bravoro.sbrc.UserInterfaceMode;
import bravoro.sbrc.client.RemoteKey;
import bravoro.sbrc.gesture.Pan;
import bravoro.sbrc.gesture.Swipe;
import bravoro.sbrc.input.NullMode;
import bravoro.sbrc.ui.menu.MenuHandler;
import bravoro.sbrc.ui.menu.MenuServiceFactory;
import bravoro.sbrc.ui.menu.MenuTouchHandler;

import java.util.UUID;

public class MiniService extends TouchInputHandler {
    protected static void reset() {
    }

    /**
     * Must be set before connection callbacks or keys arrive, since notifyDevice, showVolumeMenu
     * and the Home branch read it without a null check.
     */
    public ServiceHost serviceHost;

    private final MenuTouchHandler menuHandler = new MenuTouchHandler(this);

    public MiniService() {
        super(new NullMode());
        // Gestures go to the menu touch handler, whose state isMenuVisible reads.
        gestureTracker = menuHandler;
    }

    /**
     * Respond to Client connection.
     */
    @Override
    public void onClientConnected(Identity identity) {
        super.onClientConnected(identity);
        notifyDevice(identity);

        // A new connection starts with no avatar loaded; setBitmap sets the flag again when data
        // arrives.
        bitmapLoaded = false;
    }

    /**
     * Respond to Client identity change.
     */
    @Override
    public void onIdentityChanged(Identity oldIdentity, Identity newIdentity) {
        super.onIdentityChanged(oldIdentity, newIdentity);
        notifyDevice(newIdentity);
    }

    /**
     * Respond to Client disconnection.
     */
    @Override
    public void onClientDisconnected(Identity identity, SessionEvent reason) {
        super.onClientDisconnected(identity, reason);
        // Passing null skips registration, so a disconnect requests no avatar.
        notifyDevice(null);
    }

    private void notifyDevice(Identity identity) {
        if (identity != null) {
            serviceHost.registerUuid(identity.deviceId);
        }
    }

    public Bitmap bitmap = null;
    public boolean bitmapLoaded=false;

    /**
     * Checks to see if a menu is visible.
     *
     * @return True if visible; false otherwise.
     */
    public boolean isMenuVisible() {
        return menuHandler.getState() != MenuState.HIDDEN;
    }

    /**
     * True when the TV keeps this device's gestures from the bound app.
     */
    protected boolean isExclusive() {
        return false;
    }

    final boolean consumesInput() {
        // Input is consumed while the menu is not hidden, or when a subclass reports exclusive
        // use.
        return isExclusive() || isMenuVisible();
    }

    final void handleTap() {
    }

    final void handlePan(Pan pan) {
        onPan(pan);
    }

    final void handleSwipe(Swipe swipe) {
        onSwipe(swipe);
    }

    final void handleButtonPress(RemoteKey key) {
        handleKey(key);
    }

    final void handleForcedMode(UUID uuid, UserInterfaceMode mode) {
        onModeChanged(uuid, mode);
    }

    final void setNeedsKeyboard(boolean needsKeyboard) {
        setLandscape(needsKeyboard);
    }

    /**
     * Volume.
     */
    private void showVolumeMenu(int delta) {
        MenuHandler menu = serviceHost.getMenu();
        menu.volumeService = serviceHost;
        // The pending delta is cleared before the show message is sent, then this key's delta is
        // added: -5 for volume down, +5 for up, 0 for kShowVolume.
        menu.pendingVolumeDelta = 0;
        menu.sendMessage(menu.obtainMessage(MenuHandler.MSG_VOLUME_SHOW));
        menu.addVolumeDelta(delta);
        serviceHost.service.pushFactory(new MenuServiceFactory(serviceHost));
    }

    public void handleKey(RemoteKey key) {
        if (key == null) {
            return;
        }

        switch (key) {
        case kHome: {
            try {
                Context context = serviceHost.getContext();
                Intent startMain = new Intent();
                startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PackageManager packageManager = context.getPackageManager();
                boolean haveIntent = false;
                // Takes the first listed component whose package is installed; version 0 turns
                // isPackageAtLeastVersion into an installed check.
                for (final ComponentName component : homeActivities) {
                    if (ApkInstallTask.isPackageAtLeastVersion(packageManager, component.getPackageName(), 0)) {
                        haveIntent = true;
                        startMain.setComponent(component);
                        break;
                    }
                }
                // With no listed package installed, the intent falls back to the generic main
                // action and home category.
                if (!haveIntent) {
                    startMain.setAction(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                }
                // Any runtime failure while building or starting the intent is swallowed, so a
                // Home press can end with no visible effect.
                context.startActivity(startMain);
            } catch (RuntimeException e) {
            }
            break;
        }

        case kVolumeDown: {
            showVolumeMenu(-5);
            break;
        }

        case kVolumeUp: {
            showVolumeMenu(5);
            break;
        }

        case kShowVolume: {
            showVolumeMenu(0);
            break;
        }

        default: {
            try {
                final Instrumentation inst = new Instrumentation();
                // Any other key is injected synchronously by its key code; a SecurityException,
                // thrown when injection is not permitted, is ignored.
                inst.sendKeyDownUpSync(key.keyCode);
            } catch (SecurityException e) {
            }
            break;
        }
        }
    }

    /**
     * Set the Bitmap.
     *
     * @param bitmap
     *            The Bitmap to set.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapLoaded = true;
    }

    /**
     * A list of home activities on a per-platform basis.
     */
    private static final ComponentName[] homeActivities = {
            new ComponentName("com.coocaa.homeshell", "com.coocaa.homeshell.CoocaaHomeShellActivity"),
            new ComponentName("com.skyworth.cooface5.mainpage",
                    "com.skyworth.cooface5.mainpage.SkyHomeCooface5") };

    @Override
    public void onModeChanged(final UUID uuid, final UserInterfaceMode mode) {
        // Landscape follows whether the forced mode is enabled.
        setLandscape(mode.enabled);
    }
}
