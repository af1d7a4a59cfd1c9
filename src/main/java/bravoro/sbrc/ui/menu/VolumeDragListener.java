package bravoro.sbrc.ui.menu;

import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.CallbackBase;
import bravoro.sbrc.NavigationMode;

import java.util.UUID;

/** Allows drag-along volume control. */
final class VolumeDragListener extends CallbackBase {

    final MenuGestureService owner;
    private final PointF lastPoint;
    private final float dragThreshold;

    VolumeDragListener(MenuGestureService host, NavigationMode mode) {
        super(mode);
        this.owner = host;
        dragThreshold = 25.0f;
        lastPoint = new PointF();
    }

    @Override
    protected final void onMove(UUID handle, int id, PointF pixels, Rect viewport) {
        final float dx = pixels.x - lastPoint.x;
        final float dy = pixels.y - lastPoint.y;
        final float dw = dx * dx + dy * dy;
        if (dw > dragThreshold) {
            int ticks = (int) (dw / dragThreshold);
            if (dx < 0) {
                ticks = -ticks;
            }
            owner.controller.addVolumeDelta(ticks);
            lastPoint.set(pixels);
        }
    }

    @Override
    protected final void onRelease(UUID handle, int id, PointF pixels, Rect viewport) {
        onMove(handle, id, pixels, viewport);
        owner.controller.scheduleHide();
    }

    @Override
    protected final void onCancel(UUID handle, int id) {
        owner.controller.scheduleHide();
    }

    @Override
    protected final void onPress(UUID handle, int id, PointF pixels, Rect viewport) {
        lastPoint.set(pixels);
        owner.controller.addVolumeDelta(0);
    }
}
