package bravoro.sbrc.injection;

import bravoro.sbrc.util.DirectExecutor;
import bravoro.sbrc.util.Futures;
import bravoro.sbrc.util.HttpAsync;

import java.util.concurrent.ExecutorService;

public final class XiaomiScreenCapture extends ScreenshotSource {
  private final ExecutorService executor;

  public XiaomiScreenCapture() {
    executor = DirectExecutor.INSTANCE;
  }

  @Override
  public byte[] readBytes() {
    // The capture request must be made before fetching the image. With DirectExecutor, both
    // requests run in this order.
    HttpAsync.submitDiscard(
        executor, "http://127.0.0.1:6095/controller?action=capturescreen");
    return (byte[]) Futures.getQuietly(
        HttpAsync.submitBytes(
            executor, "http://127.0.0.1:6095/request?action=getResource&name=screenCapture"));
  }
}
