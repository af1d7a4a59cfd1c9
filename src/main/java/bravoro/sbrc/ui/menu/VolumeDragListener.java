/*
 * Turns single-pointer drags into volume steps on the owning service's MenuHandler. A press
 * records the start point and sends a zero delta, each move sends steps, and release or cancel
 * schedules the bar's hide.
 */
package bravoro.sbrc.ui.menu;

import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.SingleTouchMode;
import bravoro.sbrc.NavigationMode;

import java.util.UUID;

/** Allows drag-along volume control. */
final class VolumeDragListener extends SingleTouchMode {

    final MenuGestureService owner;
    private final PointF lastPoint;
    private final float dragThreshold;

    VolumeDragListener(MenuGestureService owner, NavigationMode mode) {
        super(mode);
        this.owner = owner;
        dragThreshold = 25.0f;
        lastPoint = new PointF();
    }

    @Override
    protected final void onMove(UUID pointerId, int slot, PointF point, Rect rect) {
        final float dx = point.x - lastPoint.x;
        final float dy = point.y - lastPoint.y;
        // This is the squared distance and is compared against 25 directly: dx = 10, dy = 0 gives
        // 100, so 100 / 25 = 4 ticks, negated to -4 when dx is negative. Only dx sets the sign.
        final float distance = dx * dx + dy * dy;
        if (distance > dragThreshold) {
            int ticks = (int) (distance / dragThreshold);
            if (dx < 0) {
                ticks = -ticks;
            }
            owner.controller.addVolumeDelta(ticks);
            // The reference point moves only after a step is sent, so slow movement accumulates
            // until it passes the threshold.
            lastPoint.set(point);
        }
    }

    @Override
    protected final void onRelease(UUID pointerId, int slot, PointF point, Rect rect) {
        // Flushes the final movement before hiding.
        onMove(pointerId, slot, point, rect);
        owner.controller.scheduleHide();
    }

    @Override
    protected final void onCancel(UUID pointerId, int slot) {
        owner.controller.scheduleHide();
    }

    @Override
    protected final void onPress(UUID pointerId, int slot, PointF point, Rect rect) {
        lastPoint.set(point);
        owner.controller.addVolumeDelta(0);
    }
}
