/*
 * Describes the right-hand menu as a kind code with, for custom menus, labelled items, cumulative
 * weights, checked positions, a control style and a click callback. Kinds 0, 1, 4 and 5 exist only
 * as shared static instances with no items, while kind 3 is built by
 * CustomizedRightMenuBuilder.build or by RightMenuCreator when reading a parcel. writeToParcel and
 * RightMenuCreator must agree on the layout: shared kinds travel as their tag alone, custom menus
 * as their full fields, and resolution menus in a compact form rebuilt on read.
 */
package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import bravoro.sbrc.client.RemoteKey;
import bravoro.sbrc.ui.menu.ResolutionIds;

public final class RightMenu implements Parcelable {
	public static final RemoteKey[][] keyMappings = new RemoteKey[][]{
			{},
			{RemoteKey.kMenu},
			{},
			{},
			{RemoteKey.kHome, RemoteKey.kBack, RemoteKey.kShowVolume},
			{RemoteKey.kVideoSource, RemoteKey.kHome, RemoteKey.kBack, RemoteKey.kShowVolume},
	};
	private static final CustomizedRightMenuBuilder.Item[] EMPTY_ITEMS = {};
	private static final float[] EMPTY_WEIGHTS = {};
	private static final SparseBooleanArray EMPTY_CHECKED = new SparseBooleanArray();
	/**
	 * All four share the same empty item array, weight array and checked set.
	 */
	static final RightMenu NONE = new RightMenu(1);
	static final RightMenu EMPTY = new RightMenu(0);
	public static final RightMenu SIMPLE_MENU = new RightMenu(4);
	public static final RightMenu SOURCE_MENU = new RightMenu(5);
	public static final Parcelable.Creator CREATOR = new RightMenuCreator();
	public final int kind;
	public final ControlStyle menuType;
	public final CustomizedRightMenuBuilder.Item[] items;
	public final float[] weights;
	public final RightMenuCallback callback;
	public SparseBooleanArray checkedItems;
	/**
	 * Set only by createResolutionMenu, to the chosen resolution id; 0 otherwise.
	 */
	private int selectedIndex = 0;

	private RightMenu(final int kind) {
		this.kind = kind;
		this.menuType = ControlStyle.kButtons;
		this.items = EMPTY_ITEMS;
		this.weights = EMPTY_WEIGHTS;
		this.callback = null;
		this.checkedItems = EMPTY_CHECKED;
	}

	RightMenu(final CustomizedRightMenuBuilder.Item[] items,
			  final float[] weights, final RightMenuCallback callback,
			  final SparseBooleanArray checkedItems,
			  ControlStyle menuType) {
		this.kind = 3;
		this.menuType = menuType;
		this.items = items;
		this.weights = weights;
		this.callback = callback;
		this.checkedItems = checkedItems;
	}

	public static RightMenu none() {
		return NONE;
	}

	public static RightMenu empty() {
		return EMPTY;
	}

	/**
	 * Builds a radio-button menu of resolution names: 3 or 5 entries for those counts, otherwise a
	 * single high-definition entry. The entry whose id equals index is checked; if none matches,
	 * the last entry is checked and index becomes its id, so build sees exactly one checked item.
	 */
	@Deprecated
	public static RightMenu createResolutionMenu(int index, final int resolutionCount,
												 final RightMenuCallback callback) {
		int[] resIds;
		String[] resTexts;

		final CustomizedRightMenuBuilder menuBuilder = RightMenu.newBuilder();
		menuBuilder.menuType = ControlStyle.kRadioButtons;
		boolean ok = false;
        switch (resolutionCount) {
            case 3:
                resIds = new int[]{ResolutionIds.SUPER_HD, ResolutionIds.HIGH_DEF, ResolutionIds.STANDARD_DEF};
                resTexts = new String[]{"超清", "高清", "标清"};
                break;
            case 5:
                resIds = new int[]{ResolutionIds.BLU_RAY, ResolutionIds.SUPER_HD, ResolutionIds.HIGH_DEF, ResolutionIds.STANDARD_DEF, ResolutionIds.SMOOTH};
                resTexts = new String[]{"蓝光", "超清", "高清", "标清", "流畅"};
                break;
            default:
                resIds = new int[]{ResolutionIds.HIGH_DEF};
                resTexts = new String[]{"高清"};
                break;
        }
		for (int i = 0; i < resIds.length; ++i) {
			final String resText = resTexts[i];
			final CustomizedRightMenuBuilder.StringItem item = new CustomizedRightMenuBuilder.StringItem();
			item.text = resText;
			// Equal weights of 1 with build(1f) give three entries the values 0.25, 0.5 and 0.75.
			menuBuilder.addItem(item, 1f);
			if (resIds[i] == index) {
				menuBuilder.markChecked();
				ok = true;
			}
		}
		if (!ok) {
			// Select last resolution
			menuBuilder.markChecked();
			index = resIds[resIds.length - 1];
		}

		// Wrapping maps a clicked position p to resIds[p] - 1 before calling the app's callback,
		// unless that callback is itself an IndexCallback.
		menuBuilder.callback = new IndexMappingCallback(callback, resIds);
		final RightMenu menu = menuBuilder.build(1f);
		menu.selectedIndex = index;
		return menu;
	}

	public static CustomizedRightMenuBuilder newBuilder() {
		return new CustomizedRightMenuBuilder();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		// Compact form: tag 2, the index minus one, the item count and the app's own callback. The
		// reader rebuilds the menu from these through createResolutionMenu, which maps the index.
		if (this.kind == 3 && this.selectedIndex != 0) {
			dest.writeInt(2);
			dest.writeInt(this.selectedIndex - 1);
			dest.writeInt(this.items.length);
			// The cast holds because selectedIndex is set only in createResolutionMenu, whose
			// callback is always an IndexMappingCallback; a resolution id of 0 takes the full form
			// instead.
			dest.writeStrongInterface(((IndexMappingCallback) this.callback).target);
		} else {
			dest.writeInt(this.kind);
			if (this.kind == 3) {
				// The field order here must match the reads in RightMenuCreator's tag 3 case.
				dest.writeTypedArray(this.items, 0);
				dest.writeFloatArray(this.weights);
				dest.writeStrongInterface(this.callback);
				dest.writeSparseBooleanArray(this.checkedItems);
				dest.writeInt(this.menuType.ordinal());
			}
		}
	}

	/**
	 * Only kind 0 counts as empty; NONE, kind 1, does not.
	 */
	public final boolean isEmpty() {
		return (this.kind == 0);
	}
}
