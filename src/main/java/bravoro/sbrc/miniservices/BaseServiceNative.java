/*
 * Connects a native library, loaded once per class, to clients that call in over Binder and to
 * in-process MiniService objects. Outgoing calls from the overridden stub methods pass
 * nativeHandle and, for per-device variants, a client UUID split into two longs to static native
 * methods. Incoming events arrive through the report methods. Each looks up the MiniService for
 * the client UUID, lets it handle the event, and forwards the event to the listener from
 * getListener() unless the service consumes input. Request methods store the caller's listener in
 * pendingCallbacks under the returned request id until reportAsyncResponse or reportInputText uses
 * it. setHandler swaps the ServiceHost factory and rebuilds every registered client.
 */
package bravoro.sbrc.miniservices;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import bravoro.sbrc.ClientEntry;
import bravoro.sbrc.ClientRegistry;
import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.Identity;
import bravoro.sbrc.InputTextInfo;
import bravoro.sbrc.NavigationMode;
import bravoro.sbrc.ProtocolConstants;
import bravoro.sbrc.RightMenu;
import bravoro.sbrc.SbrcServiceStub;
import bravoro.sbrc.SessionEvent;
import bravoro.sbrc.UserInterfaceMode;
import bravoro.sbrc.client.AppInfo;
import bravoro.sbrc.client.RemoteKey;
import bravoro.sbrc.gesture.Accelerometer;
import bravoro.sbrc.gesture.Edge;
import bravoro.sbrc.gesture.EdgeSwipe;
import bravoro.sbrc.gesture.LongPress;
import bravoro.sbrc.gesture.Motion;
import bravoro.sbrc.gesture.Pan;
import bravoro.sbrc.gesture.Pinch;
import bravoro.sbrc.gesture.Shake;
import bravoro.sbrc.gesture.Swipe;
import bravoro.sbrc.gesture.Tap;
import bravoro.sbrc.gesture.TouchPhase;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseServiceNative extends SbrcServiceStub {
    /**
     * One executor shared by all instances, created in the static initializer. Because it is
     * single-threaded, tasks submitted to it run one at a time in submission order.
     */
    public static final ExecutorService executor;
    /**
     * Tag for the Log calls that go through this field. It is static, so a change affects every
     * instance.
     */
    public static String logTag = "SBRC";
    /**
     * Opaque native handle passed as the first argument to nearly every native call below. It
     * starts at 0, and nothing in this class assigns it, so whoever creates the native side must
     * store the handle here before any forwarding method runs.
     */
    public long nativeHandle;
    /**
     * Shared per instance. It holds the UUID-to-ClientEntry map, the current client factory and
     * the session that setHandler and the report methods read.
     */
    public final ClientRegistry clientRegistry = new ClientRegistry();
    /**
     * This maps request ids returned by the native request* calls to the handle that should
     * receive the reply. Entries are removed by reportAsyncResponse and reportInputText. Binder
     * threads add entries while the native threads read and remove them, so each access holds its
     * lock.
     */
    private final SparseArray pendingCallbacks = new SparseArray(4);

    /**
     * May return null. Every forwarding path checks for null and then simply skips the remote
     * call.
     */
    public abstract ISbrcServiceCallback getListener();

    public abstract Context getContext();

    public abstract String getServiceName();

    public abstract void loadServerFeatures();

    /**
     * Receives the exact handle whose remote call threw RemoteException, so the subclass can drop
     * or replace that handle.
     */
    public abstract void onRemoteError(ISbrcServiceCallback clientHandle);

    /**
     * Each abstract report hook identifies the client by the two halves of its UUID, the same
     * split used by the native methods below, and most also take the requestId that the matching
     * native result call expects.
     */
    public abstract void reportCancelInstallApp(long mostSigId, long leastSigId, int requestId, String packageName);

    public abstract void reportGetAppIcon(long mostSigId, long leastSigId, int requestId, String packageName, short size);

    public abstract void reportInstallApp(long mostSigId, long leastSigId, int requestId, String packageName, int version, String url, String name, byte[] data);

    public abstract void reportListApps(long mostSigId, long leastSigId, int requestId, int flags);

    public abstract void reportMedia(long mostSigId, long leastSigId, int requestId, String url);

    public abstract void reportReceivedText(long mostSigId, long leastSigId, String text);

    public abstract void reportScreenshot(long mostSigId, long leastSigId, int requestId);

    public abstract void reportSetName(String name);

    public abstract void reportStartApp(long mostSigId, long leastSigId, int requestId, String packageName);

    public abstract void reportUninstallApp(long mostSigId, long leastSigId, int requestId, String packageName);

    public native boolean start(long handle);

    /**
     * The wrappers named ...ForDevice call the variants ending in 1 with one client's UUID halves.
     * The plain wrappers call the handle-only variants, which take no client id.
     */
    public static native void appUpdate(long handle, int event, String packageName);

    private static native void appUpdate1(long handle, long mostSigId, long leastSigId, int status, String packageName);

    public static native void asyncResult(long handle, long mostSigId, long leastSigId, int requestId, int result);

    public static native void blankSystemCommand(long handle, long mostSigId, long leastSigId, int commandType, int payload);

    public static native Identity[] copyAllClients(long handle);

    public static native long create();

    public static native void destroy(long handle);

    private static native void disconnect(long handle, long mostSigId, long leastSigId);

    private static native void enableMultipleTapDelay(long handle, boolean enable);

    private static native void enableMultipleTapDelay1(long handle, long mostSigId, long leastSigId, boolean enable);

    private static native void enableNetworkTraffic(long handle, boolean enable);

    private static native void endInputText(long handle, long mostSigId, long leastSigId, int requestId);

    public static native void getAppIconResult(long handle, long mostSigId, long leastSigId, int requestId, byte[] appIcon);

    private static native String getFeatures(long handle, long mostSigId, long leastSigId);

    private static native int getPlatform(long handle, long mostSigId, long leastSigId);

    private static native int getScreenSize(long handle, long mostSigId, long leastSigId);

    private static native int getVersion(long handle, long mostSigId, long leastSigId);

    public static native void installAppResult(long handle, long mostSigId, long leastSigId, int requestId, int status, long done, long total, byte state);

    static native void listAppsResult(long handle, long mostSigId, long leastSigId, int requestId, AppInfo[] apps, int count);

    private static native Identity[] loadStates(long handle, byte[] byteArray, int[] ids);

    public static native void mediaResult(long handle, long mostSigId, long leastSigId, int requestId, byte result);

    public static native void notifyNetworkReconfigured(long handle);

    public static native void publish(long handle, String serviceName);

    /**
     * Each native request call returns an int request id. The Java wrappers store the caller's
     * listener under that id so that a later reply can be routed back to it.
     */
    private static native int requestAvatar(long handle, long mostSigId, long leastSigId, long mimeTypeId, short queryId, short level, short flags);

    private static native int requestPaymentConfirm(long handle, long mostSigId, long leastSigId, long mimeTypeId, long fingerIndex, long pointerBitmap, int level, String details);

    private static native int requestPaymentOrder(long handle, long mostSigId, long leastSigId, long mimeTypeId, String orderId);

    private static native int requestShare(long handle, long mostSigId, long leastSigId, long mimeTypeId, byte level, short flags1, short flags2, byte[] data);

    private static native int requestStartInputText(long handle, long mostSigId, long leastSigId, long mimeTypeId, int startLevel, int endLevel, String displayName, String data);

    private static native byte[] saveStates(long handle);

    public static native void screenshotResult(long handle, long mostSigId, long leastSigId, int requestId, byte[] data);

    private static native void setIcon(long handle, byte[] icon);

    public static native void setLogTag(String tag);

    private static native void setLongPressDuration(long handle, long durationMs);

    private static native void setLongPressDuration1(long handle, long mostSigId, long leastSigId, long durationMs);

    public static native void setMetadata(long handle, int x, int y, int c, int ppi, int width, int height, int physWidth, byte h264Profiles, short orientation, long densityMin, long densityMax);

    public static native void setServerFeatures(long handle, String features);

    private static native void setSwipeDistance(long handle, int distance);

    private static native void setSwipeDistance1(long handle, long mostSigId, long leastSigId, int distance);

    private static native void setUserInterfaceMode(long handle, byte navigation, byte hScroll, byte vScroll, byte trackpad, byte swipeable, byte parent, boolean mask);

    private static native void setUserInterfaceMode1(long handle, long mostSigId, long leastSigId, byte navigation, byte hScroll, byte vScroll, byte trackpad, byte swipeable, byte parent, boolean mask);

    public static native void subscribe(long handle, int interfaceType, int priority);

    private static native void subscribe1(long handle, long mostSigId, long leastSigId, int interfaceType, int priority);

    private static native void vibrate(long handle);

    private static native void vibrate1(long handle, long mostSigId, long leastSigId);

    static {
        // Runs during class initialization, before any native method in this class can be called.
        // If the library cannot be loaded, initialization fails and the class is unusable.
        System.loadLibrary("sbrc");
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Replaces the client factory and rebuilds each registered client with it. Passing the current
     * factory does nothing. Passing null clears the factory but leaves the existing clients in
     * place. The old factory is still stored while the loop runs, so it can hand over state and be
     * passed to the new handler before it is overwritten.
     */
    public final void setHandler(ServiceHost handler) {
        ClientRegistry clientRegistry = this.clientRegistry;
        if (clientRegistry.clientFactory != handler) {
            Collection<ClientEntry> entries = clientRegistry.clients.values();
            if (handler != null) {
                for (ClientEntry entry : entries) {
                    Object param = null;
                    if (clientRegistry.clientFactory != null) {
                        // handOver runs on the old client before that client is detached from the
                        // session. Its return value travels to createClient as the carried-over
                        // state.
                        param = clientRegistry.clientFactory.handOver(entry.client, entry.identity, handler);
                        // Detaching here ensures that the old and the new client are never both
                        // attached to the session.
                        entry.client.setSession(null);
                    }
                    // clientRegistry.clientFactory is still the old factory at this point, so the
                    // new handler learns which factory it replaces. On the first set it receives
                    // null and a null param.
                    entry.client = handler.createClient(entry.identity, clientRegistry.clientFactory, clientRegistry.session, param);
                    entry.client.setSession(clientRegistry.session);
                }
            }
            // The factory is assigned only after all entries are rebuilt, so the loop above sees
            // the previous factory throughout.
            clientRegistry.clientFactory = handler;
        }
    }

    public final ServiceHost getHandler() {
        // The cast throws ClassCastException if the stored factory is not a ServiceHost, and the
        // result is null before any handler is set. Several callers dereference the result
        // directly, so a handler must be installed before they run.
        return (ServiceHost) this.clientRegistry.clientFactory;
    }

    /**
     * True while a factory that pushFactory put in place is active.
     */
    private boolean pushed = false;

    /**
     * Puts factory in place of the current handler until detach. While one is active, further
     * pushes are ignored.
     */
    public final synchronized void pushFactory(ServiceHost factory) {
        if (!pushed) {
            pushed = true;
            // pushFactory and detach are synchronized on this, but setHandler is not. A direct
            // setHandler call can therefore change the handler while a push is active without
            // touching the flag.
            setHandler(factory);
        }
    }

    public final synchronized void detach(ServiceHost original) {
        // The flag is cleared unconditionally, even if nothing was pushed, and the given handler
        // then replaces whatever is active.
        pushed = false;
        setHandler(original);
    }

    public final MiniService getClient(long mostSigId, long leastSigId) {
        // The two longs are the high and low 64 bits of the client's UUID. The warning below
        // prints them as two 16-digit hex words joined by a colon.
        UUID owner = new UUID(mostSigId, leastSigId);
        // The cast assumes that every client built by the factory is a MiniService. Any other type
        // throws ClassCastException here.
        MiniService client = (MiniService) this.clientRegistry.getClient(owner);
        if (client == null) {
            Log.e(logTag, String.format("Warning: Fetching an unknown client %016x:%016x", mostSigId, leastSigId));
            return null;
        }
        return client;
    }

    public final Identity getIdentity(UUID owner) {
        // Reads the map directly and returns null for an unknown owner. Unlike getClient, it does
        // not log a warning.
        ClientEntry entry = this.clientRegistry.clients.get(owner);
        if (entry != null) {
            return entry.identity;
        }
        return null;
    }

    public final Identity[] restoreStates(byte[] appStateSaveData, int[] ids) {
        // resetInterfaceMode runs first, so the interface mode is back to standard and the handler
        // is hidden before native state is reloaded.
        resetInterfaceMode();
        Identity[] identities = loadStates(this.nativeHandle, appStateSaveData, ids);
        if (identities != null) {
            return identities;
        }
        Log.e("SBRC", "loadStates() returned null. Currently mNative = " + this.nativeHandle);
        // The null case becomes an empty array, so callers can iterate the result without a null
        // check.
        return new Identity[0];
    }

    public final byte[] exportStates() {
        // State is saved before resubscribing, so the saved snapshot does not include the
        // subscription made just below.
        byte[] states = saveStates(this.nativeHandle);
        resubscribe();
        return states;
    }

    public void resubscribe() {
        ServiceHost handler = getHandler();
        // This calls the native subscribe directly, so adjustTapFlags is not applied to the
        // handler's type here.
        subscribe(this.nativeHandle, handler.getType(), ProtocolConstants.PRIORITY_DEFAULT - 1);
        // Marks the handler shown after resubscribing, which reverses the setShown(false) done by
        // resetInterfaceMode.
        handler.setShown(true);
    }

    public final void resetInterfaceMode() {
        // This resolves to the public setUserInterfaceMode override, not to the native one,
        // because there is no handle argument. It therefore also hides the handler's keyboard view
        // and clears needsKeyboard on every client before the native call.
        setUserInterfaceMode(NavigationMode.kStandard.value, NavigationMode.kStandard.value, NavigationMode.kStandard.value, NavigationMode.kStandard.value, (byte) 1, (byte) 1, false);
        getHandler().setShown(false);
    }

    /**
     * Ignores the name and passes nothing to native code.
     */
    @Override // bravoro.sbrc.SbrcServiceStub
    public final void setName(String name) {
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void setIcon(byte[] icon) {
        // This and the four overrides below pass their value straight to the handle-wide native
        // setting, with no range check in Java.
        setIcon(this.nativeHandle, icon);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void enableMultipleTapDelay(boolean enabled) {
        enableMultipleTapDelay(this.nativeHandle, enabled);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void setLongPressDuration(long durationMs) {
        setLongPressDuration(this.nativeHandle, durationMs);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void setSwipeDistance(int distance) {
        setSwipeDistance(this.nativeHandle, distance);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void enableMultipleTapDelayForDevice(long mostSigId, long leastSigId, boolean enabled) {
        // These three per-device overrides pass the client UUID halves to the native variants
        // ending in 1, so only that one client's setting changes.
        enableMultipleTapDelay1(this.nativeHandle, mostSigId, leastSigId, enabled);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void setLongPressDurationForDevice(long mostSigId, long leastSigId, long durationMs) {
        setLongPressDuration1(this.nativeHandle, mostSigId, leastSigId, durationMs);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void setSwipeDistanceForDevice(long mostSigId, long leastSigId, int distance) {
        setSwipeDistance1(this.nativeHandle, mostSigId, leastSigId, distance);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void setUserInterfaceMode(byte navMode, byte hScroll, byte vScroll, byte keyMode, byte dockRight, byte dockBottom, boolean needsKeyboard) {
        // The keyboard flag is applied in three places, in this order: the handler's visibility,
        // each registered client, then native state.
        getHandler().setVisible(needsKeyboard);
        for (ClientEntry entry : this.clientRegistry.clients.values()) {
            MiniService client = (MiniService) entry.client;
            // Entries whose client has not been created yet are skipped. Such clients do not
            // receive the flag.
            if (client != null) {
                client.setNeedsKeyboard(needsKeyboard);
            }
        }
        setUserInterfaceMode(this.nativeHandle, navMode, hScroll, vScroll, keyMode, dockRight, dockBottom, needsKeyboard);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void setUserInterfaceModeForDevice(long id_mostSigBits, long id_leastSigBits, byte navMode, byte hScroll, byte vScroll, byte keyMode, byte dockRight, byte dockBottom, boolean needsKeyboard) {
        // Unlike the handle-wide version, this leaves the handler's visibility unchanged and
        // updates only the one client, if it is registered.
        UUID clientId = new UUID(id_mostSigBits, id_leastSigBits);
        MiniService client = (MiniService) this.clientRegistry.getClient(clientId);
        if (client != null) {
            client.setNeedsKeyboard(needsKeyboard);
        }
        setUserInterfaceMode1(this.nativeHandle, id_mostSigBits, id_leastSigBits, navMode, hScroll, vScroll, keyMode, dockRight, dockBottom, needsKeyboard);
    }

    // Tap events (flag 8) are dropped from the subscription at the passive priority only.
    private static int adjustTapFlags(int interfaceTypes, int priority) {
        // With priority equal to PRIORITY_PASSIVE - 1, the types 15 become 15 & ~8 = 7. With any
        // other priority, the types 5 become 5 | 8 = 13.
        if (priority != ProtocolConstants.PRIORITY_PASSIVE - 1) {
            return interfaceTypes | 8;
        }
        return interfaceTypes & (-9);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void subscribe(int interfaceTypes, int priority) {
        // The adjusted type mask is used for the native subscription, while the priority is passed
        // through unchanged.
        subscribe(this.nativeHandle, adjustTapFlags(interfaceTypes, priority), priority);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void subscribeForDevice(long mostSigId, long leastSigId, int interfaceTypes, int priority) {
        subscribe1(this.nativeHandle, mostSigId, leastSigId, adjustTapFlags(interfaceTypes, priority), priority);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void vibrate() {
        vibrate(this.nativeHandle);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void vibrateForDevice(long mostSigId, long leastSigId) {
        vibrate1(this.nativeHandle, mostSigId, leastSigId);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void setRightMenu(RightMenu menu) {
        String clientName;
        // When there is no Binder transaction in progress, this returns the process's own uid, so
        // an in-process call is named after this app's packages.
        int uid = Binder.getCallingUid();
        String[] packageNames = getContext().getPackageManager().getPackagesForUid(uid);
        // For a shared uid, several packages may be returned, and only the first one is used as
        // the menu owner. When no package is returned, this service's own package name is used.
        if (packageNames == null || packageNames.length <= 0) {
            clientName = getContext().getPackageName();
        } else {
            clientName = packageNames[0];
        }
        getHandler().setRightMenu(menu, clientName);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void endInputText(long id_mostSigBits, long id_leastSigBits, int queryId) {
        endInputText(this.nativeHandle, id_mostSigBits, id_leastSigBits, queryId);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final int requestAvatar(ISbrcServiceCallback listener, long mostSigId, long leastSigId, long mimeTypeId, int queryId, int level, int flags) {
        // Values above 32767 saturate, so a queryId of 70000 becomes 32767. There is no lower
        // clamp, so the cast narrows negatives: -40000 becomes 25536.
        short cappedQueryId = queryId > Short.MAX_VALUE ? Short.MAX_VALUE : (short) queryId;
        short cappedLevel = level > Short.MAX_VALUE ? Short.MAX_VALUE : (short) level;
        short cappedFlags = flags > Short.MAX_VALUE ? Short.MAX_VALUE : (short) flags;
        int result = requestAvatar(this.nativeHandle, mostSigId, leastSigId, mimeTypeId, cappedQueryId, cappedLevel, cappedFlags);
        // The listener is stored under whatever id the native call returned. A null listener
        // stores nothing, and the reply then falls back to getListener().
        rememberCallback(result, listener);
        return result;
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final int requestShare(ISbrcServiceCallback listener, long mostSigId, long leastSigId, long mimeTypeId, int level, int flags1, int flags2, byte[] data) {
        // The level saturates at Byte.MAX_VALUE, so 200 becomes 127. The two flag words saturate
        // at 32767, as in requestAvatar.
        byte cappedLevel = level > Byte.MAX_VALUE ? Byte.MAX_VALUE : (byte) level;
        short cappedFlags1 = flags1 > Short.MAX_VALUE ? Short.MAX_VALUE : (short) flags1;
        short cappedFlags2 = flags2 > Short.MAX_VALUE ? Short.MAX_VALUE : (short) flags2;
        // The cast narrows values below the minimum rather than clamping them. A level of -200
        // becomes 56.
        int result = requestShare(this.nativeHandle, mostSigId, leastSigId, mimeTypeId, cappedLevel, cappedFlags1, cappedFlags2, data);
        rememberCallback(result, listener);
        return result;
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final int sendItemName(ISbrcServiceCallback listener, long mostSigId, long leastSigId, long mimeTypeId, String orderId) {
        int result;
        // Return codes from this method: -13 for a null orderId, -9 for an unknown client, -11
        // when the handler does not open a window, and otherwise the native request id.
        if (orderId == null) {
            return -13;
        }
        // getClient logs a warning when it returns null, so an unknown client is both logged and
        // reported as -9.
        MiniService client = getClient(mostSigId, leastSigId);
        if (client == null) {
            result = -9;
        } else if (getHandler().openForDevice(listener, mostSigId, leastSigId, orderId)) {
            result = requestPaymentOrder(this.nativeHandle, mostSigId, leastSigId, mimeTypeId, orderId);
            // Only a non-negative native id is recorded as the active payment request and gets the
            // listener stored. Negative results are returned to the caller as they are.
            if (result >= 0) {
                PaymentWindowActivity.setActiveRequest(result);
                rememberCallback(result, listener);
            }
        } else {
            result = -11;
        }
        return result;
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final int sendItemInfo(ISbrcServiceCallback listener, long mostSigId, long leastSigId, long mimeTypeId, long fingerIndex, long pointerBitmap, int level, String details) {
        // This sends the request without first checking the client or the handler, unlike
        // sendItemName.
        int result = requestPaymentConfirm(this.nativeHandle, mostSigId, leastSigId, mimeTypeId, fingerIndex, pointerBitmap, level, details);
        // setActiveResult receives the level and the native result whatever their sign.
        PaymentWindowActivity.setActiveResult(level, result);
        rememberCallback(result, listener);
        return result;
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final int requestStartInputText(ISbrcServiceCallback listener, long mostSigId, long leastSigId, long mimeTypeId, int startLevel, int endLevel, String mimeType, String initialText) {
        // Replies come through reportInputText under the returned id, and the stored listener
        // receives each one.
        int result = requestStartInputText(this.nativeHandle, mostSigId, leastSigId, mimeTypeId, startLevel, endLevel, mimeType, initialText);
        rememberCallback(result, listener);
        return result;
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final void disconnect(long id_mostSigBits, long id_leastSigBits) {
        disconnect(this.nativeHandle, id_mostSigBits, id_leastSigBits);
    }

    public final void sendAppUpdate(UUID clientId, int reason, String packageName) {
        // The UUID is split into its high and low halves for the native call, and reason goes in
        // as the status argument.
        appUpdate1(this.nativeHandle, clientId.getMostSignificantBits(), clientId.getLeastSignificantBits(), reason, packageName);
    }

    private final void rememberCallback(int requestId, ISbrcServiceCallback cb) {
        // A null listener stores nothing, so replies for that id fall back to getListener().
        if (cb != null) {
            synchronized (this.pendingCallbacks) {
                // SparseArray.append acts like put when the key is not greater than every existing
                // key. A repeated request id therefore replaces the earlier listener instead of
                // adding a second one.
                this.pendingCallbacks.append(requestId, cb);
            }
        }
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    @Deprecated
    public final int requestAvatar(long mostSigId, long leastSigId, long mimeTypeId, int queryId, int level, int flags) {
        // The service-wide listener stands in for the callback argument. If it is null, nothing is
        // stored for the request.
        ISbrcServiceCallback listener = getListener();
        return requestAvatar(listener, mostSigId, leastSigId, mimeTypeId, queryId, level, flags);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    @Deprecated
    public final int requestShare(long mostSigId, long leastSigId, long mimeTypeId, int level, int flags1, int flags2, byte[] data) {
        ISbrcServiceCallback listener = getListener();
        return requestShare(listener, mostSigId, leastSigId, mimeTypeId, level, flags1, flags2, data);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final int getVersion(long id_mostSigBits, long id_leastSigBits) {
        // This and the three queries below return the native answer for one client unchanged, with
        // no Java-side caching.
        return getVersion(this.nativeHandle, id_mostSigBits, id_leastSigBits);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final int getPlatform(long id_mostSigBits, long id_leastSigBits) {
        return getPlatform(this.nativeHandle, id_mostSigBits, id_leastSigBits);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final int getScreenSize(long id_mostSigBits, long id_leastSigBits) {
        return getScreenSize(this.nativeHandle, id_mostSigBits, id_leastSigBits);
    }

    @Override // bravoro.sbrc.SbrcServiceStub
    public final String getFeatures(long id_mostSigBits, long id_leastSigBits) {
        return getFeatures(this.nativeHandle, id_mostSigBits, id_leastSigBits);
    }

    public void reportRequestAppStatus(long mostSigId, long leastSigId, String packageName) {
        // The status starts at 3 and becomes 1 only when the package is found. A missing package
        // throws NameNotFoundException, which leaves the status at 3.
        int status = 3;
        PackageManager pm = getContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                status = 1;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The result is reported for the requesting client only, through the per-device app
        // update.
        appUpdate1(this.nativeHandle, mostSigId, leastSigId, status, packageName);
    }

    protected final void reportConnect(long mostSigId, long leastSigId, long userMostSigId, long userLeastSigId, String name) {
        // The registry entry is added before the listener hears of the connection, so the client
        // is already known to getClient by the time onConnect is sent.
        UUID owner = new UUID(mostSigId, leastSigId);
        Log.d(logTag, "Client connected: " + owner);
        UUID userId = new UUID(userMostSigId, userLeastSigId);
        Identity identity = new Identity(owner, userId, name);
        this.clientRegistry.addClient(identity);
        ISbrcServiceCallback clientHandle = getListener();
        if (clientHandle != null) {
            try {
                clientHandle.onConnect(mostSigId, leastSigId, userMostSigId, userLeastSigId, name);
            } catch (RemoteException e) {
                onRemoteError(clientHandle);
            }
        }
    }

    protected final void reportDisconnect(long mostSigId, long leastSigId, int reason) {
        // This is the reverse of reportConnect. The listener is notified first and the client is
        // removed afterwards, so the client is still registered while onDisconnect is delivered.
        ISbrcServiceCallback clientHandle = getListener();
        if (clientHandle != null) {
            try {
                clientHandle.onDisconnect(mostSigId, leastSigId, reason);
            } catch (RemoteException e) {
                onRemoteError(clientHandle);
            }
        }
        UUID owner = new UUID(mostSigId, leastSigId);
        Log.d(logTag, "Client disconnected: " + owner + " (reason=" + reason + ")");
        // The raw reason int is turned into a SessionEvent for the registry, while the listener
        // above received the raw int.
        this.clientRegistry.removeClient(owner, SessionEvent.fromValue(reason));
    }

    protected final void reportTap(long mostSigId, long leastSigId, int x, int y) {
        // The handler is fetched before the client lookup, but it is used only when the client
        // exists.
        ServiceHost handler = getHandler();
        MiniService service = getClient(mostSigId, leastSigId);
        if (service != null) {
            // Every gesture report calls MiniService.reset() before letting the service look at
            // the event.
            MiniService.reset();
            // In this report and the gesture reports below, the handler's type bits decide whether
            // an event object is built for the service.
            if ((handler.getType() & 2) != 0) {
                Tap tap = Tap.obtain();
                tap.uuid = new UUID(mostSigId, leastSigId);
                tap.x = x;
                tap.y = y;
                service.handleTap();
            }
            // consumesInput is checked even when the type bit is off. A consuming service
            // therefore blocks forwarding of this gesture to the listener, whether or not it saw
            // the gesture.
            if (service.consumesInput()) {
                return;
            }
        }
        // This point is also reached for an unknown client. The event then goes straight to the
        // listener after getClient logs its warning.
        ISbrcServiceCallback clientHandle = getListener();
        if (clientHandle != null) {
            try {
                clientHandle.onTap(mostSigId, leastSigId, x, y);
            } catch (RemoteException e) {
                onRemoteError(clientHandle);
            }
        }
    }

    protected void reportPan(long mostSigId, long leastSigId, float absX, float absY, float deltaX, float deltaY, float relX, float relY, int fingerIndex, int fingerCount, int state) {
        ServiceHost handler = getHandler();
        MiniService service = getClient(mostSigId, leastSigId);
        if (service != null) {
            MiniService.reset();
            // This is gated by bit 8.
            if ((handler.getType() & 8) != 0) {
                Pan pan = Pan.obtain();
                pan.uuid = new UUID(mostSigId, leastSigId);
                pan.absX = absX;
                pan.absY = absY;
                pan.deltaX = deltaX;
                pan.deltaY = deltaY;
                pan.relX = relX;
                pan.relY = relY;
                pan.fingerIndex = fingerIndex;
                pan.fingerCount = fingerCount;
                // The service receives the state as a TouchPhase, while the listener below
                // receives the raw int state.
                pan.state = TouchPhase.fromValue(state);
                service.handlePan(pan);
            }
            if (service.consumesInput()) {
                return;
            }
        }
        ISbrcServiceCallback clientHandle = getListener();
        if (clientHandle != null) {
            try {
                clientHandle.onPan(mostSigId, leastSigId, absX, absY, deltaX, deltaY, relX, relY, fingerIndex, fingerCount, state);
            } catch (RemoteException e) {
                onRemoteError(clientHandle);
            }
        }
    }

    protected void reportSwipe(long mostSigId, long leastSigId, int dx, int dy, float velocity, int state) {
        ServiceHost handler = getHandler();
        MiniService service = getClient(mostSigId, leastSigId);
        if (service != null) {
            MiniService.reset();
            if ((handler.getType() & 32) != 0) {
                Swipe swipe = Swipe.obtain();
                swipe.uuid = new UUID(mostSigId, leastSigId);
                swipe.dx = dx;
                swipe.dy = dy;
                swipe.velocity = velocity;
                // As in reportPan, the raw state int is converted for the service only.
                swipe.state = TouchPhase.fromValue(state);
                service.handleSwipe(swipe);
            }
            if (service.consumesInput()) {
                return;
            }
        }
        ISbrcServiceCallback clientHandle = getListener();
        if (clientHandle != null) {
            try {
                clientHandle.onSwipe(mostSigId, leastSigId, dx, dy, velocity, state);
            } catch (RemoteException e) {
                onRemoteError(clientHandle);
            }
        }
    }

    protected void reportShake(long mostSigId, long leastSigId) {
        ServiceHost handler = getHandler();
        MiniService service = getClient(mostSigId, leastSigId);
        if (service != null) {
            MiniService.reset();
            // The gate for shake is bit 16. Forwarding below still depends on consumesInput alone.
            if ((handler.getType() & 16) != 0) {
                Shake shake = Shake.obtain();
                shake.uuid = new UUID(mostSigId, leastSigId);
            }
            if (service.consumesInput()) {
                return;
            }
        }
        ISbrcServiceCallback clientHandle = getListener();
        if (clientHandle != null) {
            try {
                clientHandle.onShake(mostSigId, leastSigId);
            } catch (RemoteException e) {
                onRemoteError(clientHandle);
            }
        }
    }

    protected void reportEdgeSwipe(long mostSigId, long leastSigId, int startEdge, int endEdge) {
        ServiceHost handler = getHandler();
        MiniService service = getClient(mostSigId, leastSigId);
        if (service != null) {
            MiniService.reset();
            // The gate for edge swipes is bit 64. The edges are converted with Edge.fromValue for
            // the event object, and the raw ints go to the listener.
            if ((handler.getType() & 64) != 0) {
                EdgeSwipe swipe = EdgeSwipe.obtain();
                swipe.uuid = new UUID(mostSigId, leastSigId);
                swipe.startEdge = Edge.fromValue(startEdge);
                swipe.endEdge = Edge.fromValue(endEdge);
            }
            if (service.consumesInput()) {
                return;
            }
        }
        ISbrcServiceCallback clientHandle = getListener();
        if (clientHandle != null) {
            try {
                clientHandle.onEdgeSwipe(mostSigId, leastSigId, startEdge, endEdge);
            } catch (RemoteException e) {
                onRemoteError(clientHandle);
            }
        }
    }

    protected final void reportAccelerometer(long mostSigId, long leastSigId, float x, float y, float z) {
        ServiceHost handler = getHandler();
        MiniService service = getClient(mostSigId, leastSigId);
        if (service != null) {
            MiniService.reset();
            // The gate for accelerometer data is bit 128.
            if ((handler.getType() & 128) != 0) {
                Accelerometer accel = Accelerometer.obtain();
                accel.uuid = new UUID(mostSigId, leastSigId);
                accel.x = x;
                accel.y = y;
                accel.z = z;
            }
            if (service.consumesInput()) {
                return;
            }
        }
        ISbrcServiceCallback clientHandle = getListener();
        if (clientHandle != null) {
            try {
                clientHandle.onAccelerometer(mostSigId, leastSigId, x, y, z);
            } catch (RemoteException e) {
                onRemoteError(clientHandle);
            }
        }
    }

    protected final void reportMotion(long mostSigId, long leastSigId, float accelX, float accelY, float accelZ, float gravityX, float gravityY, float gravityZ, float gyroX, float gyroY, float gyroZ, float rotX, float rotY, float rotZ, float quatW, float quatX, float quatY, float quatZ, byte accuracy) {
        ServiceHost handler = getHandler();
        MiniService service = getClient(mostSigId, leastSigId);
        if (service != null) {
            MiniService.reset();
            // This is gated by bit 512.
            if ((handler.getType() & 512) != 0) {
                Motion motion = Motion.obtain();
                motion.uuid = new UUID(mostSigId, leastSigId);
                motion.accelX = accelX;
                motion.accelY = accelY;
                motion.accelZ = accelZ;
                motion.gravityX = gravityX;
                motion.gravityY = gravityY;
                motion.gravityZ = gravityZ;
                motion.gyroX = gyroX;
                motion.gyroY = gyroY;
                motion.gyroZ = gyroZ;
                motion.rotX = rotX;
                motion.rotY = rotY;
                motion.rotZ = rotZ;
                motion.quatW = quatW;
                motion.quatX = quatX;
                motion.quatY = quatY;
                motion.quatZ = quatZ;
                // The accuracy byte is copied as it is, without conversion.
                motion.accuracy = accuracy;
            }
            if (service.consumesInput()) {
                return;
            }
        }
        ISbrcServiceCallback clientHandle = getListener();
        if (clientHandle != null) {
            try {
                clientHandle.onMotion(mostSigId, leastSigId, accelX, accelY, accelZ, gravityX, gravityY, gravityZ, gyroX, gyroY, gyroZ, rotX, rotY, rotZ, quatW, quatX, quatY, quatZ, accuracy);
            } catch (RemoteException e) {
                onRemoteError(clientHandle);
            }
        }
    }

    protected final void reportLongPress(long mostSigId, long leastSigId, int x, int y) {
        ServiceHost handler = getHandler();
        MiniService service = getClient(mostSigId, leastSigId);
        if (service != null) {
            MiniService.reset();
            // The gate for long press is bit 256.
            if ((handler.getType() & 256) != 0) {
                LongPress longPress = LongPress.obtain();
                longPress.uuid = new UUID(mostSigId, leastSigId);
                longPress.x = x;
                longPress.y = y;
            }
            if (service.consumesInput()) {
                return;
            }
        }
        ISbrcServiceCallback clientHandle = getListener();
        if (clientHandle != null) {
            try {
                clientHandle.onLongPress(mostSigId, leastSigId, x, y);
            } catch (RemoteException e) {
                onRemoteError(clientHandle);
            }
        }
    }

    /**
     * This is gated by bit 1024.
     */
    protected final void reportTransform(long mostSigId, long leastSigId, int x, int y, float scale, int pointerCount, int fingerCount, int pointerId, int phase) {
        ServiceHost handler = getHandler();
        MiniService service = getClient(mostSigId, leastSigId);
        if (service != null) {
            MiniService.reset();
            if ((handler.getType() & 1024) != 0) {
                Pinch pinch = Pinch.obtain();
                pinch.uuid = new UUID(mostSigId, leastSigId);
                pinch.x = x;
                pinch.y = y;
                pinch.scale = scale;
                pinch.pointerCount = pointerCount;
                pinch.fingerCount = fingerCount;
                pinch.pointerId = pointerId;
                // The int phase is converted to TouchPhase for the event object, and the listener
                // receives the raw phase.
                pinch.state = TouchPhase.fromValue(phase);
            }
            if (service.consumesInput()) {
                return;
            }
        }
        ISbrcServiceCallback clientHandle = getListener();
        if (clientHandle != null) {
            try {
                clientHandle.onTransform(mostSigId, leastSigId, x, y, scale, pointerCount, fingerCount, pointerId, phase);
            } catch (RemoteException e) {
                onRemoteError(clientHandle);
            }
        }
    }

    protected final void reportIdentityUpdate(long mostSigId, long leastSigId, long userMostSigId, long userLeastSigId, String name) {
        UUID owner = new UUID(mostSigId, leastSigId);
        UUID userId = new UUID(userMostSigId, userLeastSigId);
        // The registry is updated before the listener is notified, so a lookup made while the
        // listener is being notified sees the new user id and name.
        this.clientRegistry.updateIdentity(owner, userId, name);
        ISbrcServiceCallback clientHandle = getListener();
        if (clientHandle != null) {
            try {
                clientHandle.onIdentityUpdate(mostSigId, leastSigId, userMostSigId, userLeastSigId, name);
            } catch (RemoteException e) {
                onRemoteError(clientHandle);
            }
        }
    }

    protected final void reportButtonPress(long mostSigId, long leastSigId, byte keyCode) {
        // Button presses go only to the client's service and are never forwarded to the listener.
        // A press for an unknown client is dropped after getClient logs its warning.
        MiniService service = getClient(mostSigId, leastSigId);
        if (service != null) {
            // The raw key byte is mapped with RemoteKey.fromRemoteCode before the service sees it.
            service.handleButtonPress(RemoteKey.fromRemoteCode(keyCode));
        }
    }

    /**
     * The handler's onBitmapData decides the outcome. Only a non-negative return removes the
     * pending entry and reaches a listener, and the listener receives that returned id rather than
     * requestId. On a negative return the entry stays registered and nothing is forwarded.
     * With no registered callback, getListener() is used and pendingId is -1, so nothing is
     * deleted.
     */
    public final void reportAsyncResponse(int requestId, int status, int type, byte[] data, long mostSigId, long leastSigId) {
        ISbrcServiceCallback clientHandle;
        // The lock is held only for the lookup. The handler call below runs without it, so other
        // threads can register or remove entries during onBitmapData.
        synchronized (this.pendingCallbacks) {
            clientHandle = (ISbrcServiceCallback) this.pendingCallbacks.get(requestId);
        }
        int pendingId;
        if (clientHandle == null) {
            clientHandle = getListener();
            pendingId = -1;
        } else {
            pendingId = requestId;
        }
        ServiceHost handler = getHandler();
        // The handler always sees the original requestId and may return a different id, which then
        // becomes the id the listener receives.
        int responseId = handler.onBitmapData(this, requestId, status, type, data);
        if (responseId >= 0) {
            // A pendingId of -1 marks the getListener() fallback case, where there is no entry to
            // delete.
            if (pendingId >= 0) {
                synchronized (this.pendingCallbacks) {
                    this.pendingCallbacks.delete(pendingId);
                }
            }
            if (clientHandle != null) {
                try {
                    clientHandle.onAsyncResponse(responseId, status, type, data, mostSigId, leastSigId);
                } catch (RemoteException e) {
                    onRemoteError(clientHandle);
                }
            }
        }
    }

    public final void sendAsyncResult(UUID clientId, int requestId, int result) {
        // This sends one request's result back to native code for the given client, with the UUID
        // split into its two halves.
        asyncResult(this.nativeHandle, clientId.getMostSignificantBits(), clientId.getLeastSignificantBits(), requestId, result);
    }

    public final void reportInputText(int requestId, int queryId, int level, InputTextInfo info, long mostSigId, long leastSigId) {
        ISbrcServiceCallback clientHandle;
        // The lookup and the removal happen under one lock, so two replies racing for the same id
        // cannot both delete the entry.
        synchronized (this.pendingCallbacks) {
            clientHandle = (ISbrcServiceCallback) this.pendingCallbacks.get(requestId);
            // While queryId is 0, the entry is kept so that later replies for the same request
            // reach the same listener. The first reply with a non-zero queryId removes it.
            if (queryId != 0) {
                this.pendingCallbacks.delete(requestId);
            }
        }
        // With no stored listener, the reply goes to the service-wide listener, if there is one.
        if (clientHandle == null) {
            clientHandle = getListener();
        }
        if (clientHandle != null) {
            try {
                clientHandle.onInputText(requestId, queryId, level, info, mostSigId, leastSigId);
            } catch (RemoteException e) {
                onRemoteError(clientHandle);
            }
        }
    }

    protected final void reportForceUserInterfaceMode(long mostSigId, long leastSigId, byte navMode, byte hScroll, byte vScroll, byte keyMode, byte dockRight, byte dockBottom, boolean needsKeyboard) {
        // One UserInterfaceMode object is built and handed to both the service and the listener.
        UserInterfaceMode mode = new UserInterfaceMode(navMode, hScroll, vScroll, keyMode, dockRight, dockBottom, needsKeyboard);
        MiniService service = getClient(mostSigId, leastSigId);
        // The service is told first. There is no consumesInput check here, so the listener is
        // notified even when the service exists.
        if (service != null) {
            service.handleForcedMode(new UUID(mostSigId, leastSigId), mode);
        }
        ISbrcServiceCallback handle = getListener();
        if (handle != null) {
            try {
                handle.onForceUserInterfaceMode(mostSigId, leastSigId, mode);
            } catch (RemoteException e) {
                onRemoteError(handle);
            }
        }
    }

    /**
     * An empty hook that subclasses may override. Nothing in this class calls it.
     */
    public void reportDestroyed() {
    }
}
