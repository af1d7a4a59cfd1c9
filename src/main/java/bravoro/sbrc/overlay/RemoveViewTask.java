/*
 * Removes the view held by a DownloadAnimationListener from its overlay's container, reading both
 * fields when it runs.
 */
package bravoro.sbrc.overlay;

final class RemoveViewTask implements Runnable {
    final DownloadAnimationListener animationListener;

    public RemoveViewTask(final DownloadAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public void run() {
        this.animationListener.overlay.container.removeView(this.animationListener.view);
    }
}
