/*
 * Rebuilds the given column's item views when an animation ends, and ignores start, cancel and
 * repeat events.
 */
package bravoro.sbrc.ui.menu;

import android.animation.Animator;

final class ColumnAnimatorListener implements Animator.AnimatorListener {
    final MenuColumn column;
    ColumnAnimatorListener(MenuColumn column) {
        this.column = column;
    }
    @Override public final void onAnimationStart(Animator animator) {}
    @Override public final void onAnimationEnd(Animator animator) {
        column.rebuildItems();
    }
    @Override public final void onAnimationCancel(Animator animator) {}
    @Override public final void onAnimationRepeat(Animator animator) {}
}
