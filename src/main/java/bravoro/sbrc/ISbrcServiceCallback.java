/*
 * Each method's parameters, in order, form its parcel layout on both sides, and a device or user
 * is always passed as two longs, a high and a low half. Of the seventeen methods, only
 * captureScreen returns a value, so it is the one call whose sender waits for a reply.
 * InputTextInfo and UserInterfaceMode are written after a presence int, so either may arrive as
 * null.
 */
package bravoro.sbrc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface "bravoro.sbrc.ISbrcServiceCallback": the service's calls back to a bound app.
 * The order of these declarations is the transaction order, from onAsyncResponse (code 1) to
 * onForceUserInterfaceMode (code 17). ServiceCallbackProxy sends them and BaseEventHandler receives
 * them.
 */
public interface ISbrcServiceCallback extends IInterface {
    /**
     * Has no type or device; the overload with code 14 carries both.
     */
    @Deprecated
    void onAsyncResponse(int requestId, int status, byte[] data) throws RemoteException;
    /**
     * onIdentityUpdate with code 13 has the same layout, so a receiver tells the two apart only by
     * code.
     */
    void onConnect(long devMsb, long devLsb, long userMsb, long userLsb, String name) throws RemoteException;
    void onDisconnect(long devMsb, long devLsb, int reason) throws RemoteException;
    void onTap(long devMsb, long devLsb, int x, int y) throws RemoteException;
    /**
     * Absolute, delta and relative pairs, then the finger index, finger count and phase.
     */
    void onPan(long devMsb, long devLsb, float absX, float absY, float deltaX, float deltaY, float relX, float relY, int fingerIndex, int fingerCount, int phase) throws RemoteException;
    void onSwipe(long devMsb, long devLsb, int dx, int dy, float velocity, int phase) throws RemoteException;
    void onShake(long devMsb, long devLsb) throws RemoteException;
    void onEdgeSwipe(long devMsb, long devLsb, int startEdge, int endEdge) throws RemoteException;
    void onAccelerometer(long devMsb, long devLsb, float x, float y, float z) throws RemoteException;
    /**
     * Sixteen floats then one byte, which both sides must keep in step.
     */
    void onMotion(long devMsb, long devLsb, float accelX, float accelY, float accelZ, float gravityX, float gravityY, float gravityZ, float gyroX, float gyroY, float gyroZ, float rotX, float rotY, float rotZ, float quatW, float quatX, float quatY, float quatZ, byte accuracy) throws RemoteException;
    void onLongPress(long devMsb, long devLsb, int x, int y) throws RemoteException;
    void onTransform(long devMsb, long devLsb, int x, int y, float scale, int pointerCount, int fingerCount, int pointerId, int phase) throws RemoteException;
    void onIdentityUpdate(long devMsb, long devLsb, long userMsb, long userLsb, String name) throws RemoteException;
    void onAsyncResponse(int requestId, int status, int type, byte[] data, long devMsb, long devLsb) throws RemoteException;
    /**
     * Takes no arguments; the receiver answers with a status and then the bytes.
     */
    byte[] captureScreen() throws RemoteException;
    void onInputText(int requestId, int queryId, int level, InputTextInfo info, long devMsb, long devLsb) throws RemoteException;
    void onForceUserInterfaceMode(long devMsb, long devLsb, UserInterfaceMode mode) throws RemoteException;
}
