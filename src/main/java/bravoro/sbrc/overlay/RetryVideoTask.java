/*
 * Calls the overlay's playYuvFixVideo again when posted by VideoErrorListener, which adds a fresh
 * VideoView and restarts playback.
 */
package bravoro.sbrc.overlay;

final class RetryVideoTask implements Runnable {
    final VideoErrorListener errorListener;

    public RetryVideoTask(final VideoErrorListener videoErrorListener) {
        super();
        this.errorListener = videoErrorListener;
    }

    @Override
    public void run() {
        this.errorListener.overlay.playYuvFixVideo();
    }
}
