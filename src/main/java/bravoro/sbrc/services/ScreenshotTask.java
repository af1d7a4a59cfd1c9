/*
 * Takes one screenshot for a phone's request and sends it back through the native server under the
 * request's reply key. The bound TV app's captureScreen is tried first; a null image or a remote
 * failure falls back to a screen source chosen by vendor id.
 */
package bravoro.sbrc.services;

import android.os.RemoteException;

import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.TvBrandNames;
import bravoro.sbrc.injection.ScreencapScreenshot;
import bravoro.sbrc.injection.ScreenshotSource;
import bravoro.sbrc.injection.XiaomiScreenCapture;
import bravoro.sbrc.miniservices.BaseServiceNative;

import java.util.UUID;

/**
 * The bound TV app is asked for its own screen first; without an answer the whole screen is read.
 */
final class ScreenshotTask implements Runnable {
    final ScreenshotTaker taker;
    final UUID deviceId;
    final int replyKey;

    ScreenshotTask(final ScreenshotTaker taker, final UUID deviceId, final int replyKey) {
        this.taker = taker;
        this.deviceId = deviceId;
        this.replyKey = replyKey;
    }

    @Override
    public final void run() {
        final SbrcServiceNative binder = taker.binder;
        byte[] image = null;

        final ISbrcServiceCallback listener = binder.getListener();
        if (listener != null) {
            try {
                image = listener.captureScreen();
            } catch (final RemoteException e) {
                // After a RemoteException image stays null, so the fallback below runs.
                binder.onRemoteError(listener);
            }
        }

        if (image == null) {
            // vendorId 7 picks XiaomiScreenCapture; any other value uses ScreencapScreenshot.
            final ScreenshotSource source = TvBrandNames.vendorId == 7
                    ? new XiaomiScreenCapture() : new ScreencapScreenshot();
            image = source.readBytes();
        }

        // The image is sent as the source returned it, with no check here.
        BaseServiceNative.screenshotResult(binder.nativeHandle, deviceId.getMostSignificantBits(),
                deviceId.getLeastSignificantBits(), replyKey, image);
    }
}
