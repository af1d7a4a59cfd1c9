/*
 * A text view that reports focused and checked drawable states from its own two flag bits, so a
 * state-list background can highlight the items the menu marks. Each setter flips its bit only
 * when the state actually changes, then requests a drawable refresh. onCreateDrawableState then
 * appends the state set that matches the bits.
 */
package bravoro.sbrc.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ItemView extends TextView {
    // FOCUSED = 1 << 0, CHECKED = 1 << 1

    private static final int[][] stateSets = {
        new int[]{},
        new int[]{android.R.attr.state_focused},
        new int[]{android.R.attr.state_checked},
        new int[]{android.R.attr.state_checked, android.R.attr.state_focused},
    };

    /**
     * Bit 0 is focused and bit 1 is checked, so the values 0..3 index stateSets directly.
     */
    private int stateFlags = 0;

    public ItemView(Context context) {
        super(context);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFocused(boolean state) {
        // The expression is true exactly when the requested state differs from the current bit.
        // Example: with flags 0, setFocused(true) toggles the flags to 1, and a second
        // setFocused(true) does nothing.
        if (state == ((stateFlags & 1) == 0)) {
            stateFlags ^= 1;
            refreshDrawableState();
        }
    }

    public void setChecked(boolean state) {
        if (state == ((stateFlags & 2) == 0)) {
            stateFlags ^= 2;
            refreshDrawableState();
        }
    }

    @Override protected int[] onCreateDrawableState(int extraSpace) {
        final int[] stateSet = stateSets[stateFlags];
        // Asks for extra room so mergeDrawableStates has space for the added states.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + stateSet.length);
        mergeDrawableStates(drawableState, stateSet);
        return drawableState;
    }
}
