/*
 * Turns callbacks from the bound service into client actions. Async responses and text input end
 * by running and removing the pending command for their callback id, after any answer payload has
 * been decoded as UTF-8 and handed to ResponseDispatcher by response type. Connect, disconnect and
 * identity updates go to the owner's session registry. Gesture callbacks rebuild the device UUID
 * from its two 64-bit halves, look up that device's session and fill a fresh event from the
 * arguments; tap, pan and swipe events are then passed to the session. captureScreen hands a
 * screenshot job to the UI thread and waits for it.
 */
package bravoro.sbrc;

import android.app.Activity;
import android.os.ConditionVariable;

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

import java.nio.charset.Charset;
import java.util.UUID;

final class SbrcCallbacks extends BaseEventHandler {

    /**
     * The client whose sessions, registry and pending commands every callback works on; reconnect
     * creates this listener for it.
     */
    private final SbrcClient owner;

    public SbrcCallbacks(SbrcClient owner) {
        this.owner = owner;
    }

    /**
     * Older overload: it forwards type 0, which matches neither dispatcher case, and zero device
     * halves, so only the pending command runs.
     */
    @Deprecated @Override public final void onAsyncResponse(int callbackId, int status, byte[] data) {
        onAsyncResponse(callbackId, status, 0, data, 0L, 0L);
    }

    @Override public final void onAsyncResponse(int callbackId, int status, int type, byte[] data, long devMsb, long devLsb) {
        if (data != null) {
            // The response type picks the decoder; null data or an unknown type skips dispatch but
            // still reaches completeCallback below.
            switch (type) {
                case 0x6370: {
                    ResponseDispatcher.handleCp(new String(data, Charset.forName("UTF-8")));
                    break;
                }

                case 0x6F70: {
                    ResponseDispatcher.handleOp(new String(data, Charset.forName("UTF-8")));
                    break;
                }

                default:
                    break;
            }
        }
        // Runs after dispatch so that the command, which reads the answer from ResponseDispatcher,
        // sees this response; the command is removed from the pending list even when data was
        // null.
        owner.completeCallback(callbackId, devMsb, devLsb);
    }

    @Override public final void onConnect(long devMsb, long devLsb, long userMsb, long userLsb, String name) {
        // Device and user ids arrive as msb/lsb pairs; Identity receives all four plus the display
        // name.
        final Identity identity = new Identity(devMsb, devLsb, userMsb, userLsb, name);
        owner.registerIdentity(identity);
    }

    @Override public final void onDisconnect(long devMsb, long devLsb, int status) {
        // Rebuilt msb-first, matching how SbrcClient splits device UUIDs when it calls the
        // service.
        final UUID client = new UUID(devMsb, devLsb);
        // The raw status becomes a SessionEvent that removeClient receives along with the device
        // id.
        final SessionEvent event = SessionEvent.fromValue(status);
        owner.sessionRegistry.removeClient(client, event);
    }

    @Override public final void onTap(final long devMsb, final long devLsb, final int x, final int y) {
        final UUID deviceId = new UUID(devMsb, devLsb);
        // No session for this id means the device is unknown or already disconnected, and the tap
        // is dropped.
        final DeviceClient session = owner.getSession(deviceId);
        if (session != null) {
            final Tap event = Tap.obtain();
            event.uuid = deviceId;
            event.x = x;
            event.y = y;
            session.onTap(event);
        }
    }

    /**
     * TouchInputHandler.onPan reads the absolute position, the finger index and the phase; deltas,
     * relative values and the finger count are copied for other handlers.
     */
    @Override public final void onPan(
        final long devMsb, final long devLsb, final float absX, final float absY,
        final float deltaX, final float deltaY, final float relX, final float relY,
        final int fingerIndex, final int fingerCount, final int touchPhase
    ) {
        final UUID deviceId = new UUID(devMsb, devLsb);
        final DeviceClient session = owner.getSession(deviceId);
        if (session != null) {
            final Pan event = Pan.obtain();
            event.uuid = deviceId;
            event.absX = absX;
            event.absY = absY;
            event.deltaX = deltaX;
            event.deltaY = deltaY;
            event.relX = relX;
            event.relY = relY;
            event.fingerIndex = fingerIndex;
            event.fingerCount = fingerCount;
            // touchPhase is converted with TouchPhase.fromValue.
            event.state = TouchPhase.fromValue(touchPhase);
            session.onPan(event);
        }
    }

    @Override public final void onSwipe(
        final long devMsb, final long devLsb, final int distX,
        final int distY, final float velocity, final int phase
    ) {
        final UUID deviceId = new UUID(devMsb, devLsb);
        final DeviceClient session = owner.getSession(deviceId);
        if (session != null) {
            final Swipe event = Swipe.obtain();
            event.uuid = deviceId;
            // Swipe distances arrive as whole ints, while velocity stays a float.
            event.dx = distX;
            event.dy = distY;
            event.velocity = velocity;
            event.state = TouchPhase.fromValue(phase);
            session.onSwipe(event);
        }
    }

    @Override public final void onShake(long devMsb, long devLsb) {
        final UUID deviceId = new UUID(devMsb, devLsb);
        final DeviceClient session = owner.getSession(deviceId);
        if (session != null) {
            final Shake event = Shake.obtain();
            event.uuid = deviceId;
        }
    }

    @Override public final void onEdgeSwipe(long devMsb, long devLsb, int startCode, int endCode) {
        final UUID deviceId = new UUID(devMsb, devLsb);
        final DeviceClient session = owner.getSession(deviceId);
        if (session != null) {
            final EdgeSwipe event = EdgeSwipe.obtain();
            event.uuid = deviceId;
            // Start and end codes are mapped independently, so a swipe may begin and end on
            // different edges.
            event.startEdge = Edge.fromValue(startCode);
            event.endEdge = Edge.fromValue(endCode);
        }
    }

    @Override public final void onAccelerometer(long devMsb, long devLsb, float x, float y, float z) {
        final UUID deviceId = new UUID(devMsb, devLsb);
        final DeviceClient session = owner.getSession(deviceId);
        if (session != null) {
            final Accelerometer event = Accelerometer.obtain();
            event.uuid = deviceId;
            event.x = x;
            event.y = y;
            event.z = z;
        }
    }

    @Override
    public final void onMotion(
        long devMsb, long devLsb, float accelX, float accelY, float accelZ,
        float gravityX, float gravityY, float gravityZ, float gyroX, float gyroY,
        float gyroZ, float rotX, float rotY, float rotZ,
        float quatW, float quatX, float quatY, float quatZ,
        byte accuracy
    ) {
        final UUID deviceId = new UUID(devMsb, devLsb);
        final DeviceClient session = owner.getSession(deviceId);
        if (session != null) {
            final Motion event = Motion.obtain();
            event.uuid = deviceId;
            event.accelX = accelX;
            event.accelY = accelY;
            event.accelZ = accelZ;
            event.gravityX = gravityX;
            event.gravityY = gravityY;
            event.gravityZ = gravityZ;
            event.gyroX = gyroX;
            event.gyroY = gyroY;
            event.gyroZ = gyroZ;
            event.rotX = rotX;
            event.rotY = rotY;
            event.rotZ = rotZ;
            event.quatW = quatW;
            event.quatX = quatX;
            event.quatY = quatY;
            event.quatZ = quatZ;
            event.accuracy = accuracy;
        }
    }

    @Override public final void onLongPress(long devMsb, long devLsb, int x, int y) {
        final UUID deviceId = new UUID(devMsb, devLsb);
        final DeviceClient session = owner.getSession(deviceId);
        if (session != null) {
            final LongPress event = LongPress.obtain();
            event.uuid = deviceId;
            event.x = x;
            event.y = y;
        }
    }

    /**
     * Transform gestures are stored as Pinch events; the three counts map to pointerCount,
     * fingerCount and pointerId.
     */
    @Override public final void onTransform(
        final long devMsb, final long devLsb, final int x, final int y,
        final float scale, final int pointers, final int fingers,
        final int pointer, final int touchPhase
    ) {
        final UUID deviceId = new UUID(devMsb, devLsb);
        final DeviceClient session = owner.getSession(deviceId);
        if (session != null) {
            final Pinch event = Pinch.obtain();
            event.uuid = deviceId;
            event.x = x;
            event.y = y;
            event.scale = scale;
            event.pointerCount = pointers;
            event.fingerCount = fingers;
            event.pointerId = pointer;
            event.state = TouchPhase.fromValue(touchPhase);
        }
    }

    @Override
    public final void onIdentityUpdate(final long devMsb, final long devLsb, final long userMsb, final long userLsb, String name) {
        final UUID deviceId = new UUID(devMsb, devLsb);
        final UUID userId = new UUID(userMsb, userLsb);
        // Passes the device id first, then the new user id, then the name.
        owner.sessionRegistry.updateIdentity(deviceId, userId, name);
    }

    @Override public final byte[] captureScreen() {
        final SbrcClient owner = this.owner;
        // The one-slot array lets the UI-thread job hand its bytes back; it stays null when no
        // image is made, and that null is returned.
        final byte[][] collectedData = {null};
        final ConditionVariable done = new ConditionVariable();
        // A context that is not an Activity has no window to capture, so null is returned without
        // waiting.
        if (owner.context instanceof Activity) {
            final Activity activity = (Activity) owner.context;
            // runOnUiThread runs the job at once when the caller is already on the UI thread and
            // otherwise posts it; block() returns only after ScreenshotCapture opens done, which
            // it does even when no image was made.
            activity.runOnUiThread(new ScreenshotCapture(owner, activity, collectedData, done));
            done.block();
        }
        return collectedData[0];
    }

    /**
     * Text input answers finish their pending command the same way async responses do.
     */
    @Override
    public final void onInputText(int callbackId, int status, int type, InputTextInfo info, long devMsb, long devLsb) {
        // The text info itself is not used.
        owner.completeCallback(callbackId, devMsb, devLsb);
    }

    @Override
    public final void onForceUserInterfaceMode(long devMsb, long devLsb, UserInterfaceMode mode) {
        final UUID deviceId = new UUID(devMsb, devLsb);
        final DeviceClient session = owner.getSession(deviceId);
        if (session != null) {
            // A forced mode from the service goes straight to the device's session; unknown
            // devices are ignored.
            session.onModeChanged(deviceId, mode);
        }
    }
}
