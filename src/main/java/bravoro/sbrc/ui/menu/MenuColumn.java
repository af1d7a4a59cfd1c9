/*
 * One side of the menu. It inflates a side-specific layout into its own container, places item
 * views along a curved arc, and tracks which item a pointer offset is over. The constructor
 * registers a ColumnLayoutListener, which fills in the arc geometry and item sizes and then calls
 * rebuildItems; until then itemOuterWidth stays 0. updateFocus maps a pointer offset either to the
 * free-moving focus dot or to the item nearest by weight, and getSelectedAction turns that index
 * into a key or a callback. The animator list lets the handler cancel all of this column's fades
 * at once.
 */
package bravoro.sbrc.ui.menu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import bravoro.sbrc.RightMenu;
import bravoro.sbrc.Side;
import bravoro.sbrc.client.RemoteKey;

import java.util.ArrayList;
import java.util.Arrays;

public final class MenuColumn {
    final Side side;
    final FrameLayout container;
    final FrameLayout itemContainer;
    final Resources resources;
    final String packageName;
    final View rootView;
    private final View focusView;

    float arcStart = 0;
    float arcEnd = 0;
    float arcHeight = 0;
    int itemOuterWidth = 0, itemInnerWidth = 0;
    /**
     * -1 means no item is focused. rebuildItems and a pointer that has not reached the arc both
     * reset it to -1.
     */
    int focusedIndex = -1;
    /**
     * Set by MenuHandler on show and hide; updateFocus returns at once while this is false.
     */
    boolean visible = false;

    // Always non-null
    RightMenu currentMenu = RightMenu.empty(), displayedMenu = currentMenu;
    /**
     * The package whose resources render item labels. If the package cannot be found, rebuildItems
     * falls back to this app's own package.
     */
    String resourcePackage = "";

    private final ArrayList<ViewPropertyAnimator> animators = new ArrayList<>();

    public MenuColumn(Context context, Side side) {
        this.side = side;
        this.container = new FrameLayout(context);
        this.itemContainer = new FrameLayout(context);
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        final ViewTreeObserver.OnGlobalLayoutListener onLayoutChanged = new ColumnLayoutListener(this);
        // The layout name is built from side.value; the first child of the container becomes
        // rootView.
        View.inflate(context, getResId("layout", side.value + "_menu_layout"), container);
        rootView = container.getChildAt(0);
        rootView.setAlpha(0.0f);
        focusView = rootView.findViewById(getResId("id", "focus_view"));
        container.addView(itemContainer);
        container.getViewTreeObserver().addOnGlobalLayoutListener(onLayoutChanged);
    }

    final int getResId(String type, String name) {
        // Every lookup is prefixed, so ("id", "arc_view") resolves bravoro_sbrc_menu_arc_view in
        // this app's package.
        return resources.getIdentifier("bravoro_sbrc_menu_" + name, type, packageName);
    }

    /**
     * We use the formula C(t) := (1 - 4t(1-t)) * S + 4t(1-t) * L to compute the center line of arc,
     * Here, t ranges from 0 to 1, S & L are the boundaries of the arc
     */
    private float computeArcX(float t) {
        // The blend weight 4t(1-t) is 0 at t = 0 and t = 1 and reaches 1 at t = 0.5. Example: with
        // arcStart 0 and arcEnd 50, t = 0.25 gives 0.75 * 50 = 37.5.
        final float start = (1 - 4 * t * (1 - t)) * arcStart;
        final float end = 4 * t * (1 - t) * arcEnd;
        return start + end;
    }

    public final void updateFocus(float fx, float fy) {
        if (!visible) return;

        final FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)focusView.getLayoutParams();
        int headOffsetX = Math.round(fx);
        p.topMargin = Math.round(fy);

        // fy is measured from the arc's vertical centre. So fy = 0 gives t = 0.5, and fy =
        // ±arcHeight/2 gives the ends 0 and 1.
        final float t = 0.5f + fy / arcHeight;
        // The pointer must travel this far outward before it counts as being on the arc: the arc's
        // x at t minus one item width.
        final float endX = computeArcX(t) - itemOuterWidth;

        switch (side) {
            case kLeft:
                // The left side counts only rightward offsets.
                headOffsetX = Math.max(0, headOffsetX);
                p.leftMargin = headOffsetX; break;
            case kRight:
                // The right side turns a leftward offset into a positive distance from the right
                // edge; for example, fx = -30 becomes 30.
                headOffsetX = -Math.min(0, headOffsetX);
                p.rightMargin = headOffsetX; break;
        }

        focusView.setLayoutParams(p);

        // Until the pointer reaches the arc, the focus dot follows it and no item is focused.
        if (headOffsetX < endX) {
            focusView.setVisibility(View.VISIBLE);
            setItemFocused(focusedIndex, false);
            focusedIndex = -1;
        } else {
            // Once on the arc, the dot hides and the item whose weight is nearest t is chosen.
            // binarySearch requires the weights to be sorted ascending.
            focusView.setVisibility(View.GONE);
            final RightMenu dm = displayedMenu;
            final int lowerBound = 0;
            final int upperBound = dm.weights.length;

            int targetIndex = Arrays.binarySearch(dm.weights, lowerBound, upperBound, t);
            if (targetIndex < 0) {
                // Example: with weights {0.2, 0.5, 0.8} and t = 0.6, the insertion point is 2.
                // distHigher is 0.2 and distLower is 0.1, so the index drops to 1; a tie also
                // picks the lower item. A t below all weights picks 0, and one above all picks the
                // last index.
                targetIndex = ~targetIndex;
                if (targetIndex <= lowerBound) {
                    targetIndex = lowerBound;
                } else if (targetIndex >= upperBound) {
                    targetIndex = upperBound - 1;
                } else {
                    final float distHigher = dm.weights[targetIndex] - t;
                    final float distLower = t - dm.weights[targetIndex - 1];
                    if (distHigher < distLower) {
                        // Do nothing
                    } else {
                        --targetIndex;
                    }
                }
            }

            // Item views are touched only when the index changes, which avoids redundant drawable
            // refreshes.
            if (focusedIndex != targetIndex) {
                setItemFocused(focusedIndex, false);
                setItemFocused(targetIndex, true);
                focusedIndex = targetIndex;
            }
        }
    }

    private void setItemFocused(int index, boolean focused) {
        // getChildAt returns null for an out-of-range index, so -1, or an index with no view yet,
        // is ignored.
        final ItemView item = (ItemView)itemContainer.getChildAt(index);
        if (item != null) {
            item.setFocused(focused);
        }
    }

    public final RemoteKey getSelectedAction() {
        final int fi = focusedIndex;
        if (fi < 0) return null;
        // The key table is chosen by currentMenu's kind. An index inside the table yields its key
        // directly. Otherwise the menu's callback, if there is one, is told of the click and null
        // is returned.
        final RemoteKey[] keys = RightMenu.keyMappings[currentMenu.kind];
        RemoteKey key = fi < keys.length ? keys[fi] : null;
        if (key != null) return key;
        try {
            RightMenu m = currentMenu;
            if (m.callback != null) {
                m.callback.onItemClicked(fi);
            }
        } catch (RemoteException e) {
            // A failing callback is only logged, and the selection then yields no key.
            Log.e("SBRC", "Cannot activate focused item", e);
        }
        return null;
    }

    final void rebuildItems() {
        // Replaces every item view from displayedMenu and resets focus. New items start fully
        // transparent and are faded in later by MenuHandler.
        itemContainer.removeAllViews();
        focusedIndex = -1;
        if (displayedMenu.isEmpty()) return;

        final Context context = container.getContext();
        Resources res; String packageName;
        try {
            res = context.getPackageManager().getResourcesForApplication(resourcePackage);
            packageName = resourcePackage;
        } catch (PackageManager.NameNotFoundException e) {
            // Fall back to this app's own resources
            res = context.getResources();
            packageName = context.getPackageName();
        }

        final RightMenu dm = displayedMenu;
        final int innerWidth = itemInnerWidth;
        final int outerDim = itemOuterWidth;
        final int n = dm.items.length;
        final LayoutInflater inflater = LayoutInflater.from(itemContainer.getContext());
        final int itemLayout = getResId("layout", "item");

        for (int i = 0; i < n; ++i) {
            CharSequence text; boolean checked;
            float weight; float arcX, arcY;
            ItemView item; FrameLayout.LayoutParams p;

            // Each item is given the package whose resources its label is resolved against.
            dm.items[i].packageName = packageName;
            text = dm.items[i].getLabel(res, innerWidth);
            checked = dm.checkedItems.get(i);
            weight = dm.weights[i];
            arcX = computeArcX(weight);
            // An item is placed by its weight: x comes from computeArcX and y is that fraction of
            // arcHeight, both centred by subtracting half the item size. Example: weight 0.5,
            // arcHeight 200 and outerDim 40 give topMargin 80.
            arcY = arcHeight * weight;

            item = (ItemView)inflater.inflate(itemLayout, null);
            // Clears any text transformation from the inflated style, so labels appear exactly as
            // given.
            item.setTransformationMethod(null);
            item.setChecked(checked);
            item.setFocused(false);
            item.setText(text);
            item.setAlpha(0.0f);

            p = new FrameLayout.LayoutParams(outerDim, outerDim);
            switch (side) {
                case kLeft:
                    p.gravity = Gravity.TOP | Gravity.START;
                    p.leftMargin = (int)(arcX - outerDim / 2);
                    break;
                case kRight:
                    p.gravity = Gravity.TOP | Gravity.END;
                    // The right side measures its margin from the right edge, matching the
                    // mirrored arcStart and arcEnd.
                    p.rightMargin = (int)(arcX - outerDim / 2);
                    break;
            }
            p.topMargin = (int)(arcY - outerDim / 2);

            itemContainer.addView(item, p);
        }
    }

    final void cancelAnimations() {
        // Cancels every animator started through animateView since the last clear. It is called
        // before each show or hide so that old and new fades don't overlap.
        for (ViewPropertyAnimator animator : animators) animator.cancel();
        animators.clear();
    }

    final ViewPropertyAnimator animateView(View view) {
        ViewPropertyAnimator animator = view.animate();
        animators.add(animator);
        return animator;
    }
}
