/*
 * Runs once the long-press delay passes without movement. It reports DPadEvent.LONG_PRESS through
 * the owner's callback and logs any exception the callback throws instead of letting it escape.
 */
package bravoro.sbrc.input;

import android.util.Log;

final class LongPressTask implements Runnable {
    final LongPressDPadMode owner;
    LongPressTask(final LongPressDPadMode owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        try {
            owner.onDirection(DPadEvent.LONG_PRESS);
        } catch (Throwable t) {
            Log.e("SBRC", "User callback caused exception in long press event. This is a problem in the program, not the SDK. Please note the stack trace below.", t);
        }
    }
}
