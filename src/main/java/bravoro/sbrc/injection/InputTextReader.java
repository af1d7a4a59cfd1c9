package bravoro.sbrc.injection;

import bravoro.sbrc.InputTextInfo;
import bravoro.sbrc.miniservices.BaseServiceNative;

import java.util.UUID;

/**
 * Asks a phone for a line of text and waits for it. One request runs at a time, because
 * onRequestComplete cannot tell requests apart.
 */
public final class InputTextReader extends NativeServiceBase {
  private static InputTextReader instance;

  private final Object requestLock = new Object();
  private String text;
  private boolean confirmed;
  private boolean pending;

  private InputTextReader(BaseServiceNative nativeService) {
    super(nativeService);
  }

  public static void init(BaseServiceNative nativeService) {
    instance = new InputTextReader(nativeService);
  }

  public static InputTextReader getInstance() {
    return instance;
  }

  /**
   * Blocks until the phone ends the request. Returns the text the phone confirmed, or null when
   * the request ended without a confirmation (cancelled).
   */
  public String requestText(Object requester, UUID deviceId, String initialText) {
    synchronized (requestLock) {
      synchronized (this) {
        text = null;
        confirmed = false;
        pending = true;
        registerRequest(deviceId, requester, requester.getClass().getName(), initialText);
        try {
          while (pending) {
            wait();
          }
        } catch (InterruptedException e) {
          return null;
        }
        return confirmed ? text : null;
      }
    }
  }

  @Override
  protected synchronized void onTextInput(InputTextInfo info) {
    if (info.isUpdateText) {
      text = info.newText;
    } else {
      confirmed = true;
    }
  }

  @Override
  protected synchronized void onRequestComplete() {
    pending = false;
    notifyAll();
  }
}
