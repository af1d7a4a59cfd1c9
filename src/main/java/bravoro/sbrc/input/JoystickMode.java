package bravoro.sbrc.input;

import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.NavigationMode;
import bravoro.sbrc.gesture.TouchPhase;

import java.util.UUID;

/**
 * Virtual joystick. The stick center is placed where the pointer presses and is dragged along when the
 * pointer moves further than the stick radius.
 */

public abstract class JoystickMode extends PointerMode {
    /**
     * Stick center, in the same coordinates as the pointer.
     */
    private float stickX = 0;
    private float stickY = 0;
    /** Squared radius of the stick. */
    public float radiusSq = 144 * 144;

    protected JoystickMode() {
        super(NavigationMode.kJoystick, true);
    }

    @Override
    protected void onPress(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        // The stick starts under the finger, so the first event reports zero displacement.
        stickX = point.x;
        stickY = point.y;
        onStick(TouchPhase.kBegin, 0, 0);
    }

    private void updateStick(final TouchPhase phase, final PointF point, final Rect rect) {
        float dx = point.x - stickX;
        float dy = point.y - stickY;
        final float magnitude = dx * dx + dy * dy;
        // Past the radius, the center is dragged toward the pointer so it stays exactly one radius
        // away. For example, a pointer 288 px right gives scale 0.5: the center moves 144 px and
        // dx becomes 144.
        if (magnitude > radiusSq) {
            float scale = (float) Math.sqrt(radiusSq/magnitude);
            stickX = stickX * scale + point.x * (1.0f - scale);
            stickY = stickY * scale + point.y * (1.0f - scale);
            dx = dx * scale;
            dy = dy * scale;
        }
        // The center stays inside rect. If clamping moved it, displacement is measured from the
        // clamped center and scaled to radius length.
        final float clampedX = clamp(stickX, rect.left, rect.right);
        final float clampedY = clamp(stickY, rect.top, rect.bottom);
        if (clampedX != stickX || clampedY != stickY) {
            stickX = clampedX;
            stickY = clampedY;
            float deltaX = point.x - clampedX;
            float deltaY = point.y - clampedY;
            final float scale = (float) Math.sqrt(radiusSq / (deltaX * deltaX + deltaY * deltaY));
            dx = deltaX * scale;
            dy = deltaY * scale;
        }
        onStick(phase, dx, dy);
    }

    /**
     * Values at or beyond max return max.
     */
    private final static float clamp(float value, int min, int max) {
        if (value < min) {
            value = min;
        } else if (value >= max) {
            value = max;
        }
        return value;
    }

    @Override
    protected void onMove(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        updateStick(TouchPhase.kMove, point, rect);
    }

    @Override
    protected void onRelease(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        updateStick(TouchPhase.kEnd, point, rect);
    }

    @Override
    protected void onCancel(final UUID pointerId, final int slot) {
        // NaN displacement marks a canceled touch.
        onStick(TouchPhase.kCanceled, Float.NaN, Float.NaN);
    }

    /**
     * @param phase phase of the touch
     * @param dx    horizontal displacement of the pointer from the stick center (NaN when canceled)
     * @param dy    vertical displacement of the pointer from the stick center (NaN when canceled)
     */
    protected abstract void onStick(TouchPhase phase, float dx, float dy);
}
