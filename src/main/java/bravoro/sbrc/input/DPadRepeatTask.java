/*
 * Sends one repeated direction event for its LongPressDPadMode, skipping it while direction is 0,
 * and logs any exception from the callback instead of throwing.
 */
package bravoro.sbrc.input;

import android.util.Log;

final class DPadRepeatTask implements Runnable {
    final LongPressDPadMode owner;
    DPadRepeatTask(final LongPressDPadMode owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        try {
            if (owner.direction != 0) {
                owner.onDirection(owner.direction);
            }
        } catch (Throwable t) {
            Log.e("SBRC", "Fail to run DPad command", t);
        }
    }
}
