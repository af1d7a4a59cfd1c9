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
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            final View rootView = activity.getWindow().getDecorView();
            rootView.setDrawingCacheEnabled(true);
            final Bitmap rootPixels = rootView.getDrawingCache();
            // No cache (a view of zero size, or one past the cache limit) leaves no image.
            if (rootPixels != null) {
                // JPEG quality 85.
                rootPixels.compress(Bitmap.CompressFormat.JPEG, 85, output);
                imageHolder[0] = output.toByteArray();
            }
            rootView.setDrawingCacheEnabled(false);
        } finally {
            // Opened on every path, so the waiting thread wakes even when there is no image.
            done.open();
        }
        try {
            output.close();
        } catch (IOException e) {
        }
    }
}
