/*
 * Splits its rect into a grid of child modes, one per cell, and forwards pointer events to them. A
 * press picks the child whose cell holds the point. A move goes to the first child that accepts
 * the pointer, and a release goes to every child, each given its own cell's rect. The grid's own
 * base class tracks pointers as multi-touch, while each child keeps its own active-pointer state.
 */
package bravoro.sbrc.input;

import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.NavigationMode;
import bravoro.sbrc.UserInterfaceMode;

import java.util.UUID;

/**
 * Divide the screen into parts and handle inputs with child {@link PointerMode}s.
 */
public class GridInputMode extends PointerMode {
    /**
     * Always 1 in the shown constructor, so the cells sit side by side.
     */
    private final int rows;
    private final int columns;
    private PointerMode[] children;

    public GridInputMode(final int columns, final NavigationMode navigationMode) {
        super(navigationMode, true);
        this.rows = 1;
        this.columns = columns;
        this.children = null;
    }

    public final void setChildren(final PointerMode... children) {
        if (this.children != null) {
            // Cancels the pointers this grid still tracks before the children they were routed to
            // are replaced.
            reset();
        }
        this.children = children;
    }

    public final UserInterfaceMode createMode(final boolean usesText) {
        // Navigation mode of each child
        final NavigationMode[] navigationModes = new NavigationMode[children.length];
        for (int i = 0; i < children.length; ++i) {
            navigationModes[i] = children[i].navigationMode;
        }
        return new UserInterfaceMode(navigationModes, rows, columns, usesText);
    }

    private Rect childRect(final int index, final Rect rect) {
        final int width = rect.width();
        final int height = rect.height();
        final int x = index % columns;
        final int y = index / columns;

        // Cell edges use integer math. With 2 columns and a 0,0,1000,600 rect, index 1 gives
        // 500,0,1000,600.
        return new Rect(rect.left + x * width / columns, rect.top + y * height / rows,
                rect.left + width * (x + 1) / columns, rect.top + height * (y + 1) / rows);
    }

    @Override
    protected final void onPress(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        // Find child-cell in grid
        int x = (int) ((point.x - rect.left) * columns / rect.width());
        int y = (int) ((point.y - rect.top) * rows / rect.height());
        // A point on the right or bottom edge computes to columns or rows, so it is clamped into
        // the last cell.
        if (x < 0) {
            x = 0;
        } else if (x >= columns) {
            x = columns - 1;
        }
        if (y < 0) {
            y = 0;
        } else if (y >= rows) {
            y = rows - 1;
        }
        final int index = y * columns + x;

        // Pass the press to the child with the rect of its cell.
        children[index].press(pointerId, slot, point, childRect(index, rect));
    }

    @Override
    protected final void onMove(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        // Stops at the first child that owns the pointer, so one move reaches only one child.
        for (int i = 0; i < children.length; ++i)
            if (children[i].move(pointerId, slot, point, childRect(i, rect)))
                break;
    }

    @Override
    protected final void onRelease(final UUID pointerId, final int slot, final PointF point, final Rect rect) {
        for (int i = 0; i < children.length; ++i)
            children[i].release(pointerId, slot, point, childRect(i, rect));
    }

    @Override
    protected final void onCancel(final UUID pointerId, final int slot) {
        for (final PointerMode child : children) {
            // Only children that hold a pointer get the cancel.
            if (child.isActive()) {
                child.onCancel(pointerId, slot);
            }
        }
    }
}
