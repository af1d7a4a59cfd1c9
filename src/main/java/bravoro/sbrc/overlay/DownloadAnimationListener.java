/*
 * Watches the animation of a view on the install overlay and, when it ends, has that view removed.
 * The listener holds both the overlay and the view so the task it posts can reach them.
 */
package bravoro.sbrc.overlay;

import android.view.View;
import android.view.animation.Animation;

/**
 * Removes the "start download" notification once its animation has ended.
 */
final class DownloadAnimationListener implements Animation.AnimationListener {
    final AppInstallOverlay overlay;
    final View view;

    DownloadAnimationListener(final AppInstallOverlay overlay, final View view) {
        this.overlay = overlay;
        this.view = view;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // Posting queues the removal on the overlay's handler instead of running it inside the
        // animation callback.
        overlay.post(new RemoveViewTask(this));
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
