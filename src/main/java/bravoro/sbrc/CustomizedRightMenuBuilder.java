package bravoro.sbrc;

import android.util.SparseBooleanArray;

import java.util.ArrayList;

public final class CustomizedRightMenuBuilder {
	private final ArrayList<CustomizedRightMenuBuilder$Item> items = new ArrayList<>();
	private final ArrayList<Float> cumulativeWeights = new ArrayList<>();
	private final SparseBooleanArray checkedItems = new SparseBooleanArray();
	ControlStyle menuType = ControlStyle.kButtons;
	private float totalWeight = 0f;
	public RightMenuCallback callback = null;

	/**
	 * Weights are kept as running totals: adding weights 1, 1 and 2 stores 1, 2 and 4.
	 */
	final void addItem(CustomizedRightMenuBuilder$Item item, float weight) {
		this.items.add(item);
		totalWeight += weight;
		cumulativeWeights.add(totalWeight);
	}

	public final CustomizedRightMenuBuilder addDrawableItem(
			int resourceId, float weight) {
		final CustomizedRightMenuBuilder$DrawableIdItem item = new CustomizedRightMenuBuilder$DrawableIdItem();
		item.resourceId = resourceId;
		addItem(item, weight);
		return this;
	}

	/**
	 * Marks the most recently added item, so call it right after that item's add call.
	 */
	public final CustomizedRightMenuBuilder markChecked() {
		checkedItems.append(items.size() - 1, true);
		return this;
	}

	public final RightMenu build(float otherWeights) {
		// Each item's value is its running total divided by all item weights plus otherWeights.
		// Weights 1, 1, 2 with otherWeights 0 give 0.25, 0.5, 1.0. Weights 1, 1 with otherWeights
		// 2 give 0.25, 0.5.
		otherWeights += totalWeight;
		final int expectedCheckedItems;
		switch (this.menuType) {
			case kRadioButtons:
				expectedCheckedItems = 1;
				break;
			case kCheckboxes:
				// Checkboxes accept any number of checked items.
				expectedCheckedItems = -1;
				break;
			// Any other style falls through to the button rule and must have no checked items.
			default:
			case kButtons:
				expectedCheckedItems = 0;
		}
		if (expectedCheckedItems >= 0 && checkedItems.size() != expectedCheckedItems) {
			throw new IllegalArgumentException("Expected " + expectedCheckedItems +
					" checked() items for type() = " + this.menuType + ", " +
					"got " + checkedItems.size() + " items instead.");
		}

		final int itemsCount = items.size();
		@SuppressWarnings("SuspiciousToArrayCall")
		final CustomizedRightMenuBuilder$Item[] items = this.items.toArray(new CustomizedRightMenuBuilder$Item[itemsCount]);
		final float[] weights = new float[itemsCount];
		for (int i = 0; i < itemsCount; i++) {
			weights[i] = cumulativeWeights.get(i) / otherWeights;
		}
		return new RightMenu(items, weights, this.callback,
				this.checkedItems, this.menuType);
	}
}
