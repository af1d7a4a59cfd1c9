/*
 * Routes touches on the gamepad's left cell: presses in the top-left corner act as L1, presses in
 * the bottom-right corner act as select, and every other press drives the inherited joystick.
 * Button holders are recorded in the owner's shared pendingButtons map, keyed by key code, which
 * the right half also uses. Move, release and cancel first look up the pointer there. A pointer
 * that holds a button is handled as a button, and otherwise the call goes to the joystick.
 */
package bravoro.sbrc.input;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.KeyEvent;

import bravoro.sbrc.ClientKey;
import bravoro.sbrc.gesture.TouchPhase;

import java.util.UUID;

/**
 * Left half of the gamepad: a joystick with the L1 and select buttons in its corners.
 */
public final class GamepadLeftMode extends JoystickMode {

    final GamepadMode owner;

    public GamepadLeftMode(final GamepadMode owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected final void onStick(final TouchPhase phase, final float dx, final float dy) {
        owner.onStick(phase, dx, dy);
    }

    @Override
    protected final void onPress(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        // Corner bounds are fractions of the cell. For a 0,0,1000,640 cell, L1 needs x < 352.1 and
        // y < 90, and select needs x >= 735.9 and y >= 550.
        final float left = rect.left + rect.width() * 0.35211268f;
        final float top = rect.top + rect.height() * 0.140625f;
        final float right = rect.right - rect.width() * 0.26408452f;
        final float bottom = rect.bottom - rect.height() * 0.140625f;

        if (point.x < left && point.y < top) {
            // L1 button
            final boolean activate = owner.pendingButtons.get(KeyEvent.KEYCODE_BUTTON_L1) == null;
            owner.pendingButtons.put(KeyEvent.KEYCODE_BUTTON_L1, new ClientKey(pointerId, slot));
            if (activate) {
                owner.onButtonPress(KeyEvent.KEYCODE_BUTTON_L1);
            }
        } else if (point.x >= right && point.y >= bottom) {
            // Select button
            final boolean activate = owner.pendingButtons.get(KeyEvent.KEYCODE_BUTTON_SELECT) == null;
            owner.pendingButtons.put(KeyEvent.KEYCODE_BUTTON_SELECT, new ClientKey(pointerId, slot));
            if (activate) {
                owner.onButtonPress(KeyEvent.KEYCODE_BUTTON_SELECT);
            }
        } else {
            super.onPress(pointerId, slot, point, rect);
        }
    }

    @Override
    protected final void onMove(final UUID pointerId, final int slot, final PointF point,
                                final Rect rect) {
        // A pointer that holds a button never moves the stick.
        boolean found = false;
        for (int i = owner.pendingButtons.size() - 1; i >= 0; --i) {
            final ClientKey clientKey = owner.pendingButtons.valueAt(i);
            if (clientKey.uuid.equals(pointerId) && clientKey.slot == slot) {
                found = true;
                break;
            }
        }
        if (!found) {
            super.onMove(pointerId, slot, point, rect);
        }
    }

    @Override
    protected final void onRelease(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        boolean found = false;
        for (int i = owner.pendingButtons.size() - 1; i >= 0; --i) {
            final ClientKey clientKey = owner.pendingButtons.valueAt(i);
            if (clientKey.uuid.equals(pointerId) && clientKey.slot == slot) {
                // Release button
                owner.onButtonRelease(owner.pendingButtons.keyAt(i));
                owner.pendingButtons.removeAt(i);
                found = true;
                break;
            }
        }
        // Pointers that hold no button are joystick pointers, so their release ends the stick
        // touch.
        if (!found) {
            super.onRelease(pointerId, slot, point, rect);
        }
    }

    @Override
    protected final void onCancel(final UUID pointerId, final int slot) {
        boolean found = false;
        for (int i = owner.pendingButtons.size() - 1; i >= 0; --i) {
            final ClientKey clientKey = owner.pendingButtons.valueAt(i);
            if (clientKey.uuid.equals(pointerId) && clientKey.slot == slot) {
                // Reports cancel rather than release for the held key, then frees its entry.
                owner.onButtonCancel(owner.pendingButtons.keyAt(i));
                owner.pendingButtons.removeAt(i);
                found = true;
                break;
            }
        }
        if (!found) {
            super.onCancel(pointerId, slot);
        }
    }
}
