/*
 * RelativeLayout that stores a checked flag and adds the platform's checked state to its drawable
 * state, so state-list drawables can show selection. toggle and setChecked both go through the
 * same change check.
 */
package bravoro.sbrc.update;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * Layout capable of holding a checkbox.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * State for checking.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
    /**
     * Indicates if view is checked.
     */
    private boolean checked;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the merged checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Drawable state is refreshed only on a real change; setting the same value does nothing.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }
}
