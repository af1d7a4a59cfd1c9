/*
 * Handles playback errors of the YUV-fix video. MEDIA_ERROR_UNKNOWN posts a RetryVideoTask on the
 * overlay's handler after 3000 ms, each time it recurs; any other code only logs.
 */
package bravoro.sbrc.overlay;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final AppInstallOverlay overlay;

    public VideoErrorListener(final AppInstallOverlay appInstallOverlay) {
        super();
        this.overlay = appInstallOverlay;
    }

    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
        	Log.i("SBRC", "Cannot play YUV fix video, accept your green face :)");
        }
        else {
            this.overlay.postDelayed(new RetryVideoTask(this), 3000L);
        }
        // Returning true marks the error handled, so the completion listener is not called and
        // VideoView shows no error dialog.
        return true;
    }
}
