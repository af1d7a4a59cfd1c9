// Stand-in for a phone reached through the native library libsbrc: it calls the report* methods
// the way the library does, always on its own thread, answers the service's requests (avatar and
// text with the data the caller gives; payments as unpaid, cancelled, unless a test calls payNext)
// and reads back what the service sent it (as recorded by ShadowBaseServiceNative).
package bravoro.sbrc.miniservices;

import android.os.Looper;
import android.util.SparseArray;

import bravoro.sbrc.InputTextInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class FakePhone {
    public final BaseServiceNative service;
    public final UUID id;
    public UUID userId;
    public String name;
    public final int width;
    public final int height;
    public final String features;
    public final int version;
    public final int platform;
    /** What the phone answers to an avatar request; null leaves the request unanswered. */
    public volatile byte[] avatar;
    /** What the user types when the service asks for text; null leaves the prompt open. */
    public volatile String text;
    /** The user cancels the prompt (after typing text, if any) instead of confirming it. */
    public volatile boolean cancelText;
    /** While true the user has not answered payment requests yet; their answers wait. */
    public volatile boolean holdPayments;
    /** Order the user pays the next payment request with; null (the default) cancels it. */
    private volatile String paidOrder;
    volatile boolean connected;
    private final ExecutorService thread;

    public FakePhone(BaseServiceNative service, String name, int width, int height) {
        this(service, name, width, height, "{\"screenInches\":5.0}", 1, 1);
    }

    public FakePhone(BaseServiceNative service, String name, int width, int height, String features, int version, int platform) {
        this.service = service;
        this.name = name;
        this.width = width;
        this.height = height;
        this.features = features;
        this.version = version;
        this.platform = platform;
        this.id = UUID.nameUUIDFromBytes(("device:" + name).getBytes(StandardCharsets.UTF_8));
        this.userId = UUID.nameUUIDFromBytes(("user:" + name).getBytes(StandardCharsets.UTF_8));
        this.thread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "phone-" + name);
            t.setDaemon(true);
            return t;
        });
    }

    private long msb() {
        return id.getMostSignificantBits();
    }

    private long lsb() {
        return id.getLeastSignificantBits();
    }

    /** Runs the call on the phone's thread and waits for it, running the main looper meanwhile. */
    public void run(Runnable call) {
        Future<?> done = thread.submit(call);
        until(done::isDone);
        try {
            done.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new AssertionError(e.getCause());
        }
    }

    /**
     * Waits about 20 s for the condition, running the main looper meanwhile. It counts its sleeps:
     * in this instrumented package System.currentTimeMillis is Robolectric's clock, which stands still.
     */
    public static void until(BooleanSupplier condition) {
        for (int waits = 0; !condition.getAsBoolean(); waits++) {
            if (waits > 4000) {
                throw new AssertionError("timed out; native calls: " + ShadowBaseServiceNative.calls);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void connect() {
        ShadowBaseServiceNative.phones.put(id, this);
        connected = true;
        run(() -> service.reportConnect(msb(), lsb(), userId.getMostSignificantBits(), userId.getLeastSignificantBits(), name));
    }

    public void changeIdentity(UUID newUser, String newName) {
        userId = newUser;
        name = newName;
        run(() -> service.reportIdentityUpdate(msb(), lsb(), newUser.getMostSignificantBits(), newUser.getLeastSignificantBits(), newName));
    }

    public void disconnect(int reason) {
        connected = false;
        run(() -> service.reportDisconnect(msb(), lsb(), reason));
    }

    public void pan(float absX, float absY, float dx, float dy, float relX, float relY, int finger, int fingers, int phase) {
        run(() -> service.reportPan(msb(), lsb(), absX, absY, dx, dy, relX, relY, finger, fingers, phase));
    }

    public void button(byte remoteCode) {
        run(() -> service.reportButtonPress(msb(), lsb(), remoteCode));
    }

    public void tap(int x, int y) {
        run(() -> service.reportTap(msb(), lsb(), x, y));
    }

    public void swipe(int dx, int dy, float velocity, int phase) {
        run(() -> service.reportSwipe(msb(), lsb(), dx, dy, velocity, phase));
    }

    public void shake() {
        run(() -> service.reportShake(msb(), lsb()));
    }

    public void edgeSwipe(int startEdge, int endEdge) {
        run(() -> service.reportEdgeSwipe(msb(), lsb(), startEdge, endEdge));
    }

    public void accelerometer(float x, float y, float z) {
        run(() -> service.reportAccelerometer(msb(), lsb(), x, y, z));
    }

    /** v holds accel, gravity, gyro and rotation xyz, then the quaternion w x y z. */
    public void motion(float[] v, byte accuracy) {
        run(() -> service.reportMotion(msb(), lsb(), v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], accuracy));
    }

    public void longPress(int x, int y) {
        run(() -> service.reportLongPress(msb(), lsb(), x, y));
    }

    public void pinch(int x, int y, float scale, int pointers, int fingers, int pointerId, int phase) {
        run(() -> service.reportTransform(msb(), lsb(), x, y, scale, pointers, fingers, pointerId, phase));
    }

    /** The user forces a UI mode on the phone (the seven values of UserInterfaceMode). */
    public void forceMode(byte nav, byte hScroll, byte vScroll, byte keyMode, byte dockRight, byte dockBottom, boolean needsKeyboard) {
        run(() -> service.reportForceUserInterfaceMode(msb(), lsb(), nav, hScroll, vScroll, keyMode, dockRight, dockBottom, needsKeyboard));
    }

    public void setName(String serverName) {
        run(() -> service.reportSetName(serverName));
    }

    public void listApps(int replyKey) {
        run(() -> service.reportListApps(msb(), lsb(), replyKey, 0));
    }

    public void getAppIcon(int replyKey, String launchAction, short size) {
        run(() -> service.reportGetAppIcon(msb(), lsb(), replyKey, launchAction, size));
    }

    public void startApp(int replyKey, String launchAction) {
        run(() -> service.reportStartApp(msb(), lsb(), replyKey, launchAction));
    }

    public void installApp(int replyKey, String packageName, int version, String url, String appName, byte[] icon) {
        run(() -> service.reportInstallApp(msb(), lsb(), replyKey, packageName, version, url, appName, icon));
    }

    public void cancelInstall(int replyKey, String packageName) {
        run(() -> service.reportCancelInstallApp(msb(), lsb(), replyKey, packageName));
    }

    public void uninstall(int replyKey, String packageName) {
        run(() -> service.reportUninstallApp(msb(), lsb(), replyKey, packageName));
    }

    public void requestAppStatus(String packageName) {
        run(() -> service.reportRequestAppStatus(msb(), lsb(), packageName));
    }

    public void screenshot(int replyKey) {
        run(() -> service.reportScreenshot(msb(), lsb(), replyKey));
    }

    public void media(int replyKey, String url) {
        run(() -> service.reportMedia(msb(), lsb(), replyKey, url));
    }

    /** The user pays the next payment request, answering with this order JSON. Only a test calls this. */
    public void payNext(String orderJson) {
        paidOrder = orderJson;
    }

    /** Called by the shadow when the service asks this phone something; answers on the phone's thread. */
    void onRequest(String request, int requestId) {
        switch (request) {
        case "requestAvatar":
            byte[] image = avatar;
            if (image != null) {
                thread.submit(() -> service.reportAsyncResponse(requestId, 0, 0, image, msb(), lsb()));
            }
            break;
        case "requestStartInputText":
            String typed = text;
            boolean cancel = cancelText;
            if (typed != null || cancel) {
                thread.submit(() -> {
                    awaitRegistered(requestId);
                    if (typed != null) {
                        service.reportInputText(requestId, 0, 0, InputTextInfo.updated(typed, typed.length()), msb(), lsb());
                    }
                    if (cancel) {
                        service.reportAsyncResponse(requestId, 4, 0, null, msb(), lsb());
                    } else {
                        service.reportInputText(requestId, 0, 0, InputTextInfo.confirmed(), msb(), lsb());
                        service.reportAsyncResponse(requestId, 0, 0, null, msb(), lsb());
                    }
                });
            }
            break;
        case "requestPaymentOrder":
        case "requestPaymentConfirm":
            int type = request.equals("requestPaymentOrder") ? 0x6F70 : 0x6370;
            String paid = paidOrder;
            paidOrder = null;
            thread.submit(() -> {
                awaitRegistered(requestId);
                awaitUser();
                if (paid != null) {
                    service.reportAsyncResponse(requestId, 0, type, paid.getBytes(StandardCharsets.UTF_8), msb(), lsb());
                } else {
                    service.reportAsyncResponse(requestId, 1, type, "{\"errMsg\":\"cancelled\"}".getBytes(StandardCharsets.UTF_8), msb(), lsb());
                }
            });
            break;
        default:
            break;
        }
    }

    /** The library answers over the network, so the service has registered the request by then. */
    private void awaitRegistered(int requestId) {
        try {
            Field field = BaseServiceNative.class.getDeclaredField("pendingCallbacks");
            field.setAccessible(true);
            SparseArray pending = (SparseArray) field.get(service);
            for (int i = 0; i < 400 && pending.get(requestId) == null; i++) {
                Thread.sleep(5);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void awaitUser() {
        try {
            while (holdPayments) {
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What the service sent this phone under the given native name, oldest first. */
    public List<ShadowBaseServiceNative.Call> sent(String name) {
        List<ShadowBaseServiceNative.Call> found = new ArrayList<>();
        for (ShadowBaseServiceNative.Call call : ShadowBaseServiceNative.calls(name)) {
            if (id.equals(call.device) && call.handle == service.nativeHandle) {
                found.add(call);
            }
        }
        return found;
    }

    /** Waits for a call of that name to this phone whose first argument (request id or status) is the key. */
    public ShadowBaseServiceNative.Call await(String name, int key) {
        ShadowBaseServiceNative.Call[] hit = new ShadowBaseServiceNative.Call[1];
        until(() -> {
            for (ShadowBaseServiceNative.Call call : sent(name)) {
                if (call.args[0].equals(key)) {
                    hit[0] = call;
                }
            }
            return hit[0] != null;
        });
        return hit[0];
    }
}
