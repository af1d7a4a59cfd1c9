package bravoro.sbrc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.ConditionVariable;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Runs on the UI thread. Stores a JPEG of the activity's decor view in imageHolder[0], then opens
 * done to wake the waiting thread.
 */
final class ScreenshotCapture implements Runnable {
    final SbrcClient owner;
    final Activity activity;
    final byte[][] imageHolder;
    final ConditionVariable done;

    ScreenshotCapture(SbrcClient owner, Activity activity, byte[][] imageHolder, ConditionVariable done) {
        this.owner = owner;
        this.activity = activity;
        this.imageHolder = imageHolder;
        this.done = done;
    }

    @Override public final void run() {
        final View rootView = activity.getWindow().getDecorView();
        rootView.setDrawingCacheEnabled(true);
        final Bitmap rootPixels = rootView.getDrawingCache();
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG quality 85.
        rootPixels.compress(Bitmap.CompressFormat.JPEG, 85, output);
        rootView.setDrawingCacheEnabled(false);
        imageHolder[0] = output.toByteArray();
        // Opened before close; closing a ByteArrayOutputStream has no effect, so the bytes are
        // already complete.
        done.open();
        try {
            output.close();
        } catch (IOException e) {
        }
    }
}
