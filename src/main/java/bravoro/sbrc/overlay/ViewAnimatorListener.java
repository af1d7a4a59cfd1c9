/*
 * Cleans up after the animator from slideOutView. Start, cancel and repeat need no action.
 */
package bravoro.sbrc.overlay;

import android.animation.Animator;
import android.view.View;

final class ViewAnimatorListener implements Animator.AnimatorListener {
    final AppInstallOverlay overlay;
    final View view;

    public ViewAnimatorListener(final AppInstallOverlay appInstallOverlay, final View view) {
        super();
        this.overlay = appInstallOverlay;
        this.view = view;
    }

    public void onAnimationCancel(final Animator animator) {
    }

    /**
     * Removing the view from activeViews stops later shifts from moving it. Animator also calls
     * onAnimationEnd after a cancel, so this cleanup runs then too.
     */
    public void onAnimationEnd(final Animator animator) {
        this.overlay.activeViews.remove(this.view);
        this.overlay.container.removeView(this.view);
    }

    public void onAnimationRepeat(final Animator animator) {
    }

    public void onAnimationStart(final Animator animator) {
    }
}
