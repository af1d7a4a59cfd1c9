// Stand-in for the native library libsbrc (System.loadLibrary("sbrc")), which cannot be had:
// a Robolectric shadow of BaseServiceNative's natives. It hands out handles and request ids,
// answers what each phone (FakePhone) gave on connect, and records every call the service makes.
// Like the library, it keeps per handle the UI mode each phone is shown and the subscription,
// which saveStates and loadStates carry, and runs a handle's server loop until it is destroyed.
package bravoro.sbrc.miniservices;

import bravoro.sbrc.Identity;
import bravoro.sbrc.client.AppInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;

@Implements(BaseServiceNative.class)
public class ShadowBaseServiceNative extends ShadowBinder {
    /** One native call: its name, handle, the phone it addresses (or null) and the other arguments. */
    public static final class Call {
        public final String name;
        public final long handle;
        public final UUID device;
        public final Object[] args;

        Call(String name, long handle, UUID device, Object... args) {
            this.name = name;
            this.handle = handle;
            this.device = device;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + "(" + handle + ", " + device + ", " + Arrays.deepToString(args) + ")";
        }
    }

    public static final List<Call> calls = new CopyOnWriteArrayList<>();
    static final Map<UUID, FakePhone> phones = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong(0x5b00);
    private static final AtomicInteger requestIds = new AtomicInteger(1);
    /** Handles not destroyed yet; a new handle ends the loops and the records of the earlier ones. */
    private static final Set<Long> live = new HashSet<>();

    /** What the library keeps for a handle: the mode of every phone, the modes set for one phone, the subscription. */
    private static final class Layout {
        byte[] mode = new byte[7];
        final Map<UUID, byte[]> phoneModes = new ConcurrentHashMap<>();
        int[] subscription = new int[2];
    }

    private static final Map<Long, Layout> layouts = new ConcurrentHashMap<>();

    /** Each new native handle (one per started service) starts with no records and no phones. */
    public static void clear() {
        calls.clear();
        phones.clear();
        layouts.clear();
    }

    private static Layout layout(long handle) {
        return layouts.computeIfAbsent(handle, h -> new Layout());
    }

    /** The UI mode the phone is shown now, in setUserInterfaceMode's argument order. */
    public static List<Object> modeOf(FakePhone phone) {
        Layout layout = layout(phone.service.nativeHandle);
        byte[] mode = layout.phoneModes.getOrDefault(phone.id, layout.mode);
        return Arrays.asList(mode[0], mode[1], mode[2], mode[3], mode[4], mode[5], mode[6] != 0);
    }

    /** Calls of this name, oldest first. */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    public static Call last(String name) {
        List<Call> found = calls(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Calls on a handle that a newer one replaced go nowhere, like those of an earlier test's service. */
    private static boolean gone(long handle) {
        synchronized (live) {
            return handle != 0 && !live.contains(handle);
        }
    }

    private static void recordTo(String name, long handle, long msb, long lsb, Object... args) {
        if (!gone(handle)) {
            calls.add(new Call(name, handle, new UUID(msb, lsb), args));
        }
    }

    private static void record(String name, long handle, Object... args) {
        if (!gone(handle)) {
            calls.add(new Call(name, handle, null, args));
        }
    }

    private static FakePhone phone(long msb, long lsb) {
        return phones.get(new UUID(msb, lsb));
    }

    private static Identity[] connected(long handle) {
        List<Identity> identities = new ArrayList<>();
        for (FakePhone phone : phones.values()) {
            if (phone.connected && phone.service.nativeHandle == handle) {
                identities.add(new Identity(phone.id, phone.userId, phone.name));
            }
        }
        return identities.toArray(new Identity[0]);
    }

    private static int request(String name, long handle, long msb, long lsb, Object... args) {
        int id = requestIds.getAndIncrement();
        Object[] all = Arrays.copyOf(new Object[]{id}, args.length + 1);
        System.arraycopy(args, 0, all, 1, args.length);
        recordTo(name, handle, msb, lsb, all);
        FakePhone phone = phone(msb, lsb);
        if (phone != null) {
            phone.onRequest(name, id);
        }
        return id;
    }

    @Implementation
    protected static long create() {
        clear();
        long handle = handles.incrementAndGet();
        synchronized (live) {
            live.clear();
            live.add(handle);
            live.notifyAll();
        }
        record("create", handle);
        return handle;
    }

    /** Like the native server loop, it runs until its handle is destroyed and takes no interrupt. */
    @Implementation
    protected boolean start(long handle) {
        record("start", handle);
        synchronized (live) {
            while (live.contains(handle)) {
                try {
                    live.wait();
                } catch (InterruptedException e) {
                    // The native loop does not end on an interrupt.
                }
            }
        }
        return true;
    }

    @Implementation
    protected static void destroy(long handle) {
        record("destroy", handle);
        synchronized (live) {
            live.remove(handle);
            live.notifyAll();
        }
    }

    @Implementation
    protected static void setLogTag(String tag) {
        record("setLogTag", 0, tag);
    }

    @Implementation
    protected static void setMetadata(long handle, int x, int y, int c, int ppi, int width, int height, int physWidth, byte h264Profiles, short orientation, long densityMin, long densityMax) {
        record("setMetadata", handle, x, y, c, ppi, width, height, physWidth, h264Profiles, orientation, densityMin, densityMax);
    }

    @Implementation
    protected static void publish(long handle, String serviceName) {
        record("publish", handle, serviceName);
    }

    @Implementation
    protected static void setServerFeatures(long handle, String features) {
        record("setServerFeatures", handle, features);
    }

    @Implementation
    protected static void notifyNetworkReconfigured(long handle) {
        record("notifyNetworkReconfigured", handle);
    }

    @Implementation
    protected static void appUpdate(long handle, int event, String packageName) {
        record("appUpdate", handle, event, packageName);
    }

    @Implementation
    protected static void appUpdate1(long handle, long msb, long lsb, int status, String packageName) {
        recordTo("appUpdate1", handle, msb, lsb, status, packageName);
    }

    @Implementation
    protected static void blankSystemCommand(long handle, long msb, long lsb, int commandType, int payload) {
        recordTo("blankSystemCommand", handle, msb, lsb, commandType, payload);
    }

    @Implementation
    protected static Identity[] copyAllClients(long handle) {
        return connected(handle);
    }

    /** The subscription, the mode of every phone, then each connected phone with the mode it is shown. */
    @Implementation
    protected static byte[] saveStates(long handle) {
        record("saveStates", handle);
        Layout layout = layout(handle);
        Identity[] shown = connected(handle);
        ByteBuffer states = ByteBuffer.allocate(19 + shown.length * 23);
        states.putInt(layout.subscription[0]).putInt(layout.subscription[1]).put(layout.mode).putInt(shown.length);
        for (Identity identity : shown) {
            states.putLong(identity.deviceId.getMostSignificantBits()).putLong(identity.deviceId.getLeastSignificantBits())
                    .put(layout.phoneModes.getOrDefault(identity.deviceId, layout.mode));
        }
        return states.array();
    }

    /** Restores what saveStates kept; answers the saved phones still connected, their count in ids[0]. */
    @Implementation
    protected static Identity[] loadStates(long handle, byte[] states, int[] ids) {
        record("loadStates", handle, states, ids);
        Layout layout = layout(handle);
        ByteBuffer saved = ByteBuffer.wrap(states);
        layout.subscription = new int[]{saved.getInt(), saved.getInt()};
        layout.mode = new byte[7];
        saved.get(layout.mode);
        layout.phoneModes.clear();
        List<Identity> restored = new ArrayList<>();
        for (int i = saved.getInt(); i > 0; i--) {
            UUID id = new UUID(saved.getLong(), saved.getLong());
            byte[] mode = new byte[7];
            saved.get(mode);
            FakePhone phone = phones.get(id);
            if (phone != null && phone.connected && phone.service.nativeHandle == handle) {
                layout.phoneModes.put(id, mode);
                restored.add(new Identity(phone.id, phone.userId, phone.name));
            }
        }
        ids[0] = restored.size();
        return restored.toArray(new Identity[0]);
    }

    @Implementation
    protected static String getFeatures(long handle, long msb, long lsb) {
        FakePhone phone = phone(msb, lsb);
        return phone == null ? "{}" : phone.features;
    }

    @Implementation
    protected static int getScreenSize(long handle, long msb, long lsb) {
        FakePhone phone = phone(msb, lsb);
        return phone == null ? 0 : phone.width << 16 | phone.height;
    }

    @Implementation
    protected static int getVersion(long handle, long msb, long lsb) {
        FakePhone phone = phone(msb, lsb);
        return phone == null ? 0 : phone.version;
    }

    @Implementation
    protected static int getPlatform(long handle, long msb, long lsb) {
        FakePhone phone = phone(msb, lsb);
        return phone == null ? 0 : phone.platform;
    }

    @Implementation
    protected static int requestAvatar(long handle, long msb, long lsb, long mimeTypeId, short queryId, short level, short flags) {
        return request("requestAvatar", handle, msb, lsb, mimeTypeId, queryId, level, flags);
    }

    @Implementation
    protected static int requestShare(long handle, long msb, long lsb, long mimeTypeId, byte level, short flags1, short flags2, byte[] data) {
        return request("requestShare", handle, msb, lsb, mimeTypeId, level, flags1, flags2, data);
    }

    @Implementation
    protected static int requestPaymentOrder(long handle, long msb, long lsb, long mimeTypeId, String orderId) {
        return request("requestPaymentOrder", handle, msb, lsb, mimeTypeId, orderId);
    }

    @Implementation
    protected static int requestPaymentConfirm(long handle, long msb, long lsb, long mimeTypeId, long fingerIndex, long pointerBitmap, int level, String details) {
        return request("requestPaymentConfirm", handle, msb, lsb, mimeTypeId, fingerIndex, pointerBitmap, level, details);
    }

    @Implementation
    protected static int requestStartInputText(long handle, long msb, long lsb, long mimeTypeId, int startLevel, int endLevel, String displayName, String data) {
        return request("requestStartInputText", handle, msb, lsb, mimeTypeId, startLevel, endLevel, displayName, data);
    }

    @Implementation
    protected static void endInputText(long handle, long msb, long lsb, int requestId) {
        recordTo("endInputText", handle, msb, lsb, requestId);
    }

    @Implementation
    protected static void asyncResult(long handle, long msb, long lsb, int requestId, int result) {
        recordTo("asyncResult", handle, msb, lsb, requestId, result);
    }

    @Implementation
    protected static void listAppsResult(long handle, long msb, long lsb, int requestId, AppInfo[] apps, int count) {
        recordTo("listAppsResult", handle, msb, lsb, requestId, apps, count);
    }

    @Implementation
    protected static void getAppIconResult(long handle, long msb, long lsb, int requestId, byte[] icon) {
        recordTo("getAppIconResult", handle, msb, lsb, requestId, icon);
    }

    @Implementation
    protected static void installAppResult(long handle, long msb, long lsb, int requestId, int status, long done, long total, byte state) {
        recordTo("installAppResult", handle, msb, lsb, requestId, status, done, total, state);
    }

    @Implementation
    protected static void screenshotResult(long handle, long msb, long lsb, int requestId, byte[] data) {
        recordTo("screenshotResult", handle, msb, lsb, requestId, data);
    }

    @Implementation
    protected static void mediaResult(long handle, long msb, long lsb, int requestId, byte result) {
        recordTo("mediaResult", handle, msb, lsb, requestId, result);
    }

    @Implementation
    protected static void setIcon(long handle, byte[] icon) {
        record("setIcon", handle, icon);
    }

    @Implementation
    protected static void enableMultipleTapDelay(long handle, boolean enable) {
        record("enableMultipleTapDelay", handle, enable);
    }

    @Implementation
    protected static void enableMultipleTapDelay1(long handle, long msb, long lsb, boolean enable) {
        recordTo("enableMultipleTapDelay1", handle, msb, lsb, enable);
    }

    @Implementation
    protected static void setLongPressDuration(long handle, long durationMs) {
        record("setLongPressDuration", handle, durationMs);
    }

    @Implementation
    protected static void setLongPressDuration1(long handle, long msb, long lsb, long durationMs) {
        recordTo("setLongPressDuration1", handle, msb, lsb, durationMs);
    }

    @Implementation
    protected static void setSwipeDistance(long handle, int distance) {
        record("setSwipeDistance", handle, distance);
    }

    @Implementation
    protected static void setSwipeDistance1(long handle, long msb, long lsb, int distance) {
        recordTo("setSwipeDistance1", handle, msb, lsb, distance);
    }

    @Implementation
    protected static void setUserInterfaceMode(long handle, byte navigation, byte hScroll, byte vScroll, byte trackpad, byte swipeable, byte parent, boolean mask) {
        Layout layout = layout(handle);
        layout.mode = new byte[]{navigation, hScroll, vScroll, trackpad, swipeable, parent, (byte) (mask ? 1 : 0)};
        layout.phoneModes.clear();
        record("setUserInterfaceMode", handle, navigation, hScroll, vScroll, trackpad, swipeable, parent, mask);
    }

    @Implementation
    protected static void setUserInterfaceMode1(long handle, long msb, long lsb, byte navigation, byte hScroll, byte vScroll, byte trackpad, byte swipeable, byte parent, boolean mask) {
        layout(handle).phoneModes.put(new UUID(msb, lsb), new byte[]{navigation, hScroll, vScroll, trackpad, swipeable, parent, (byte) (mask ? 1 : 0)});
        recordTo("setUserInterfaceMode1", handle, msb, lsb, navigation, hScroll, vScroll, trackpad, swipeable, parent, mask);
    }

    @Implementation
    protected static void subscribe(long handle, int interfaceType, int priority) {
        layout(handle).subscription = new int[]{interfaceType, priority};
        record("subscribe", handle, interfaceType, priority);
    }

    @Implementation
    protected static void subscribe1(long handle, long msb, long lsb, int interfaceType, int priority) {
        recordTo("subscribe1", handle, msb, lsb, interfaceType, priority);
    }

    @Implementation
    protected static void vibrate(long handle) {
        record("vibrate", handle);
    }

    @Implementation
    protected static void vibrate1(long handle, long msb, long lsb) {
        recordTo("vibrate1", handle, msb, lsb);
    }

    @Implementation
    protected static void disconnect(long handle, long msb, long lsb) {
        recordTo("disconnect", handle, msb, lsb);
    }
}
