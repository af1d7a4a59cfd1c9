package bravoro.sbrc.input;

import android.util.SparseArray;

import bravoro.sbrc.ClientKey;
import bravoro.sbrc.NavigationMode;
import bravoro.sbrc.gesture.TouchPhase;

/**
 * Gamepad with a joystick and two buttons on the left half and action buttons on the right half.
 * <p/>
 * Sends stick events and button events with Android key codes.
 */
public abstract class GamepadMode extends GridInputMode {

    /**
     * Maps an Android key code to the ClientKey of the pointer holding that button. Both halves
     * share it, so each key is pressed at most once at a time.
     */
    final SparseArray<ClientKey> pendingButtons = new SparseArray<ClientKey>();
    public final GamepadLeftMode leftMode = new GamepadLeftMode(this);

    public GamepadMode() {
        // There are two columns: the left cell runs the joystick and two buttons, and the right
        // cell runs the other buttons.
        super(2, NavigationMode.kJoystickGamepad);
        setChildren(new GamepadLeftMode(this), new GamepadRightMode(this));
    }

    public abstract void onButtonPress(int code);

    public abstract void onStick(TouchPhase phase, float dx, float dy);

    public abstract void onButtonRelease(int code);

    public abstract void onButtonCancel(int code);
}
