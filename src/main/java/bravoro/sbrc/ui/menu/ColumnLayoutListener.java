/*
 * Waits for the column's first global layout, then reads the arc view's measured bounds and the
 * item sizes into the column and builds its items. It unregisters itself first, so later layouts
 * don't redo this work. For the right side the arc bounds are mirrored into distances from the
 * parent's right edge, so the column's arc maths runs the same for both sides. rebuildItems cannot
 * place items meaningfully until these fields are set.
 */
package bravoro.sbrc.ui.menu;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MenuColumn column;
    ColumnLayoutListener(MenuColumn column) {
        this.column = column;
    }
    @Override public final void onGlobalLayout() {
        column.container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        MenuColumn column = this.column;
        View arcView = column.rootView.findViewById(column.getResId("id", "arc_view"));
        int arcLeft = arcView.getLeft(), arcRight = arcView.getRight();
        column.arcHeight = arcView.getHeight();
        switch (column.side) {
            case kLeft:
                column.arcStart = arcLeft;
                column.arcEnd = arcRight;
                break;
            case kRight:
                // Example: with a parent width of 200 and an arc spanning x 150..200, arcStart
                // becomes 0 and arcEnd becomes 50, both counted from the right edge.
                final int parentWidth = ((View)arcView.getParent()).getWidth();
                column.arcStart = parentWidth - arcRight;
                column.arcEnd = parentWidth - arcLeft;
                break;
        }

        final Resources resources = column.container.getResources();
        // The outer width is rounded to whole pixels, while the inner width is truncated by
        // getDimensionPixelOffset.
        column.itemOuterWidth = resources.getDimensionPixelSize(column.getResId("dimen", "item_outer_width"));
        column.itemInnerWidth = resources.getDimensionPixelOffset(column.getResId("dimen", "item_inner_width"));
        this.column.rebuildItems();
    }
}
