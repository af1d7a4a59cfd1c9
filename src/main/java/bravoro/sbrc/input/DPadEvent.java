package bravoro.sbrc.input;

import android.view.KeyEvent;

/**
 * Directions sent by {@link LongPressDPadMode}. Every value is non-zero, since 0 means no direction.
 */
public final class DPadEvent {
    public static final int UP = KeyEvent.KEYCODE_DPAD_UP;
    public static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    public static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
    public static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    public static final int CENTER = KeyEvent.KEYCODE_DPAD_CENTER;
    public static final int LONG_PRESS = 0x100;

    private DPadEvent() {
    }
}
