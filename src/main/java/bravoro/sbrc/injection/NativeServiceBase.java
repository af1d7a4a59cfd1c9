package bravoro.sbrc.injection;

import android.util.Pair;
import android.util.SparseArray;

import bravoro.sbrc.BaseEventHandler;
import bravoro.sbrc.InputTextInfo;
import bravoro.sbrc.UserInterfaceMode;
import bravoro.sbrc.miniservices.BaseServiceNative;

import java.util.UUID;

/**
 * A bridge between {@link bravoro.sbrc.BaseEventHandler} and
 * {@link bravoro.sbrc.miniservices.BaseServiceNative}.
 */
public abstract class NativeServiceBase extends BaseEventHandler {
  /**
   * Bridges request and response callbacks to the native service. Every other callback throws.
   */
  protected final BaseServiceNative service;
  /**
   * Maps request id to Pair(deviceId UUID, request object) for each request still awaiting a
   * response.
   */
  private final SparseArray pendingRequests = new SparseArray();

  protected NativeServiceBase(BaseServiceNative nativeService) {
    service = nativeService;
  }

  protected final void registerRequest(UUID deviceId, Object request, String classKey,
      String initialText) {
    // The UUID's high and low halves address the phone; cancellation splits it the same way.
    long deviceIdHi = deviceId.getMostSignificantBits();
    long deviceIdLo = deviceId.getLeastSignificantBits();
    int requestId = service.requestStartInputText(
        this,
        deviceIdHi,
        deviceIdLo,
        Long.MAX_VALUE,
        2,
        0,
        classKey,
        initialText);
    // SparseArray.append is cheapest when ids arrive in increasing order, but other orders are
    // still stored correctly.
    pendingRequests.append(requestId, Pair.create(deviceId, request));
  }

  @Override
  public final void onAsyncResponse(int requestId, int errorCode, byte[] responseContent) {
    // Forwards with a zero type and device id, so both overloads follow the same rules.
    onAsyncResponse(requestId, errorCode, 0, responseContent, 0, 0);
  }

  @Override
  public final void onAsyncResponse(int requestId, int errorCode, int type,
      byte[] responseContent, long devMsb, long devLsb) {
    // Not something we're waiting here on; ignore.
    if (pendingRequests.get(requestId) == null) {
      return;
    }

    // Error code 4 cancels every pending request, not just this one. Each is cleared on the
    // service under its own UUID halves, and onRequestComplete runs once per entry.
    if (errorCode == 4) {
      // Cancel all pending requests.
      for (int i = pendingRequests.size() - 1; i >= 0; --i) {
        int pendingRequestId = pendingRequests.keyAt(i);
        Pair cancelledRequest = (Pair) pendingRequests.valueAt(i);

        UUID cancelledDeviceId = (UUID) cancelledRequest.first;
        long deviceIdHi = cancelledDeviceId.getMostSignificantBits();
        long deviceIdLo = cancelledDeviceId.getLeastSignificantBits();
        service.endInputText(deviceIdHi, deviceIdLo, pendingRequestId);

        this.onRequestComplete();
      }
      pendingRequests.clear();
    } else {
      // Any other code, including 0, completes only this request. The entry is already gone when
      // onRequestComplete runs.
      pendingRequests.delete(requestId);
      this.onRequestComplete();
    }
  }

  /**
   * Takes no arguments, so the subclass cannot tell which request finished.
   */
  protected abstract void onRequestComplete();

  @Override
  public final void onInputText(int requestId, int queryId, int level,
      InputTextInfo inputTextInfo, long devMsb, long devLsb) {
    // The entry is kept, so a later response for the same id is still recognized.
    Pair request = (Pair) pendingRequests.get(requestId);
    // Not something we're waiting here on (cancelled or completed); ignore.
    if (request == null) {
      return;
    }
    this.onTextInput(inputTextInfo);
  }

  protected abstract void onTextInput(InputTextInfo inputTextInfo);

  @Override
  public final void onDisconnect(long devMsb, long devLsb, int reason) {
    // This handler only relays responses and text input. Every other callback throws
    // RuntimeException.
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onShake(long devMsb, long devLsb) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onTap(long devMsb, long devLsb, int x, int y) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onEdgeSwipe(long devMsb, long devLsb, int startEdge, int endEdge) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onForceUserInterfaceMode(long devMsb, long devLsb, UserInterfaceMode mode) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onAccelerometer(long devMsb, long devLsb, float x, float y, float z) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onMotion(long devMsb, long devLsb, float accelX, float accelY, float accelZ,
      float gravityX, float gravityY, float gravityZ, float gyroX, float gyroY, float gyroZ,
      float rotX, float rotY, float rotZ, float quatW, float quatX, float quatY, float quatZ,
      byte accuracy) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onLongPress(long devMsb, long devLsb, int x, int y) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onSwipe(long devMsb, long devLsb, int dx,
      int dy, float velocity, int phase) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onPan(long devMsb, long devLsb, float absX, float absY, float deltaX,
      float deltaY, float relX, float relY, int fingerIndex, int fingerCount, int phase) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onTransform(long devMsb, long devLsb, int x, int y, float scale,
      int pointerCount, int fingerCount, int pointerId, int phase) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onConnect(long devMsb, long devLsb, long userMsb, long userLsb,
      String name) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onIdentityUpdate(long devMsb, long devLsb, long userMsb, long userLsb,
      String name) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final byte[] captureScreen() {
    throw new RuntimeException("should not call this");
  }
}
