/*
 * Input mode whose hooks are all empty, so presses, moves, releases and cancels produce no event.
 */
package bravoro.sbrc.input;

import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.NavigationMode;

import java.util.UUID;

/* Input mode that ignores all input */
public final class NullMode extends PointerMode
{
    /**
     * Single-touch, so the base class still records one active pointer and its hold count, and
     * isActive reports true while that pointer is held.
     */
    public NullMode() {
        super(NavigationMode.kStandard, false);
    }

    @Override
    protected final void onPress(final UUID pointerId, final int slot, final PointF point, final Rect rect) {}

    @Override
    protected final void onMove(final UUID pointerId, final int slot, final PointF point, final Rect rect) {}

    @Override
    protected final void onRelease(final UUID pointerId, final int slot, final PointF point, final Rect rect) {}

    @Override
    protected final void onCancel(final UUID pointerId, final int slot) {}
}
