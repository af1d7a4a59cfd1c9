/*
 * Removes the YUV-fix VideoView from the overlay's container when playback finishes. Each
 * playYuvFixVideo call makes its own listener bound to the view it created, so only that view
 * goes.
 */
package bravoro.sbrc.overlay;

import android.media.MediaPlayer;
import android.widget.VideoView;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final AppInstallOverlay overlay;
    final VideoView videoView;

    public VideoCompletionListener(final AppInstallOverlay appInstallOverlay, final VideoView videoView) {
        super();
        this.overlay = appInstallOverlay;
        this.videoView = videoView;
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        this.overlay.container.removeView(this.videoView);
    }
}
