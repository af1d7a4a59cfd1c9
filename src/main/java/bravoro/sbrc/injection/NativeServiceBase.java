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
   * Maps request id to Pair(serviceId UUID, request object) for each request still awaiting a
   * response.
   */
  private final SparseArray pendingRequests = new SparseArray();

  protected NativeServiceBase(BaseServiceNative nativeService) {
    service = nativeService;
  }

  protected final void registerRequest(UUID serviceId, Object request, String classKey,
      String availableData) {
    // The UUID's high and low halves become the stub id and service id suffix; cancellation splits
    // it the same way.
    long stubId = serviceId.getMostSignificantBits();
    long serviceIdSuffix = serviceId.getLeastSignificantBits();
    int requestId = service.requestStartInputText(
        this,
        stubId,
        serviceIdSuffix,
        Long.MAX_VALUE,
        2,
        0,
        classKey,
        availableData);
    // SparseArray.append is cheapest when ids arrive in increasing order, but other orders are
    // still stored correctly.
    pendingRequests.append(requestId, Pair.create(serviceId, request));
  }

  @Override
  public final void onAsyncResponse(int requestId, int errorCode, byte[] responseContent) {
    // Forwards with zero extra and chunk values, so both overloads follow the same rules.
    onAsyncResponse(requestId, errorCode, 0, responseContent, 0, 0);
  }

  @Override
  public final void onAsyncResponse(int requestId, int errorCode, int extra,
      byte[] responseContent, long chunkId, long chunkStartIndex) {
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

        UUID cancelledServiceId = (UUID) cancelledRequest.first;
        long stubId = cancelledServiceId.getMostSignificantBits();
        long serviceIdSuffix = cancelledServiceId.getLeastSignificantBits();
        service.endInputText(stubId, serviceIdSuffix, pendingRequestId);

        Object request = cancelledRequest.second;
        this.onRequestComplete();
      }
      pendingRequests.clear();
    } else {
      // Any other code, including 0, completes only this request. The entry is already gone when
      // onRequestComplete runs.
      Pair request = (Pair) pendingRequests.get(requestId);
      pendingRequests.delete(requestId);
      Object serviceId = request.first;
      Object requestObj = request.second;
      this.onRequestComplete();
    }
  }

  /**
   * Takes no arguments, so the subclass cannot tell which request finished.
   */
  protected abstract void onRequestComplete();

  @Override
  public final void onInputText(int requestId, int inputId, int type,
      InputTextInfo inputTextInfo, long chunkId, long chunkStartIndex) {
    // The entry is kept, so a later response for the same id is still recognized.
    Pair request = (Pair) pendingRequests.get(requestId);
    // Not something we're waiting here on (cancelled or completed); ignore.
    if (request == null) {
      return;
    }
    Object serviceId = request.first;
    Object requestObj = request.second;
    this.onTextInput(inputTextInfo);
  }

  protected abstract void onTextInput(InputTextInfo inputTextInfo);

  @Override
  public final void onDisconnect(long stubId, long serviceId, int level) {
    // This handler only relays responses and text input. Every other callback throws
    // RuntimeException.
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onShake(long stubId, long serviceId) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onTap(long stubId, long serviceId, int x, int y) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onEdgeSwipe(long stubId, long serviceId, int x, int y) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onForceUserInterfaceMode(long stubId, long serviceId, UserInterfaceMode interfaceMode) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onAccelerometer(long stubId, long serviceId, float x, float y, float z) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onMotion(long stubId, long serviceId, float f1, float f2, float f3,
      float f4, float f5, float f6, float f7, float f8, float f9, float f10, float f11, float f12,
      float f13, float f14, float f15, float f16, byte timeZoneOffset) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onLongPress(long stubId, long serviceId, int x, int y) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onSwipe(long stubId, long serviceId, int type,
      int action, float x, int y) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onPan(long stubId, long serviceId, float a00, float a01, float a02,
      float a10, float a11, float a12, int sourceWidth, int sourceHeight, int rotationType) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onTransform(long stubId, long serviceId, int action, int x, float y,
      int z, int deviceWidth, int deviceHeight, int pointerRotation) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onConnect(long stubId, long serviceId, long field1, long field2,
      String sessionId) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final void onIdentityUpdate(long stubId, long serviceId, long field1, long field2,
      String sessionId) {
    throw new RuntimeException("should not call this");
  }

  @Override
  public final byte[] captureScreen() {
    throw new RuntimeException("should not call this");
  }
}
