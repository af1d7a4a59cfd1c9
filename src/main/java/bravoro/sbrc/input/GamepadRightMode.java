/*
 * Maps each press on the gamepad's right cell to one button: R1 in the top-right corner, start in
 * the bottom-left corner, and otherwise A, B, X or Y by the direction from a fixed point near the
 * cell's center. The pointer is stored as the holder of that key in the owner's shared
 * pendingButtons. When that pointer is released or canceled, the matching release or cancel is
 * sent and the entry is cleared.
 */
package bravoro.sbrc.input;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.KeyEvent;

import bravoro.sbrc.ClientKey;
import bravoro.sbrc.NavigationMode;

import java.util.UUID;

final class GamepadRightMode extends PointerMode {

    final GamepadMode owner;

    protected GamepadRightMode(final GamepadMode owner) {
        super(NavigationMode.kStandard, true);
        this.owner = owner;
    }

    @Override
    protected final void onPress(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        final float right = rect.right - rect.width() * 0.35211268f;
        final float top = rect.top + rect.height() * 0.140625f;
        final float left = rect.left + rect.width() * 0.26408452f;
        final float bottom = rect.bottom - rect.height() * 0.140625f;

        final int activateKey;

        if (point.x >= right && point.y < top) {
            activateKey = KeyEvent.KEYCODE_BUTTON_R1;
        } else if (point.x < left && point.y >= bottom) {
            activateKey = KeyEvent.KEYCODE_BUTTON_START;
        } else {
            // Face buttons are chosen by the larger axis offset. With a 0,0,1000,640 cell the
            // center is 482.4,324, so a press at 800,300 gives dx 317.6 and dy -24 and picks B,
            // while a tie picks the horizontal button.
            float centerX = rect.left + rect.width() * 0.48239437f;
            float centerY = rect.top + rect.height() * 0.50625f;
            final float dx = point.x - centerX;
            final float dy = point.y - centerY;
            if (Math.abs(dx) >= Math.abs(dy)) {
                activateKey = dx >= 0 ? KeyEvent.KEYCODE_BUTTON_B : KeyEvent.KEYCODE_BUTTON_X;
            } else {
                activateKey = dy >= 0 ? KeyEvent.KEYCODE_BUTTON_A : KeyEvent.KEYCODE_BUTTON_Y;
            }
        }

        // A press is sent only if no other pointer already holds this key.
        final boolean activate = owner.pendingButtons.get(activateKey) == null;
        owner.pendingButtons.put(activateKey, new ClientKey(pointerId, slot));
        if (activate) {
            owner.onButtonPress(activateKey);
        }
    }

    /**
     * A held button stays held wherever its pointer moves, and no event is sent.
     */
    @Override
    protected final void onMove(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        for (int i = owner.pendingButtons.size() - 1; i >= 0; --i) {
            final ClientKey clientKey = owner.pendingButtons.valueAt(i);
            if (clientKey.uuid.equals(pointerId) && clientKey.slot == slot) {
                break;
            }
        }
    }

    @Override
    protected final void onRelease(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        // A pointer whose entry was taken over by a later press on the same key finds no match and
        // sends no release.
        for (int i = owner.pendingButtons.size() - 1; i >= 0; --i) {
            final ClientKey clientKey = owner.pendingButtons.valueAt(i);
            if (clientKey.uuid.equals(pointerId) && clientKey.slot == slot) {
                owner.onButtonRelease(owner.pendingButtons.keyAt(i));
                owner.pendingButtons.removeAt(i);
                break;
            }
        }
    }

    @Override
    protected final void onCancel(final UUID pointerId, final int slot) {
        for (int i = owner.pendingButtons.size() - 1; i >= 0; --i) {
            final ClientKey clientKey = owner.pendingButtons.valueAt(i);
            if (clientKey.uuid.equals(pointerId) && clientKey.slot == slot) {
                owner.onButtonCancel(owner.pendingButtons.keyAt(i));
                owner.pendingButtons.removeAt(i);
                break;
            }
        }
    }
}
