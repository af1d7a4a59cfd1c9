/*
 * Collects weighted menu items and checked marks, then turns them into a RightMenu. Items enter
 * through addItem or addDrawableItem, markChecked flags the item added last, and build checks the
 * checked count against menuType before dividing each running weight total by the grand total.
 * Item and its three subclasses carry labels as plain text, a string resource id or a drawable
 * resource id, and write themselves to a Parcel as an int tag followed by their payload.
 */
package bravoro.sbrc;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Locale;

public final class CustomizedRightMenuBuilder {
	private final ArrayList<Item> items = new ArrayList<>();
	/**
	 * Running totals, one per item in the same order: weights 1, 2 and 1 give 1, 3 and 4.
	 */
	private final ArrayList<Float> cumulativeWeights = new ArrayList<>();
	/**
	 * Keyed by item position, so marking the same position twice still counts once in build.
	 */
	private final SparseBooleanArray checkedItems = new SparseBooleanArray();
	ControlStyle menuType = ControlStyle.kButtons;
	private float totalWeight = 0f;
	public RightMenuCallback callback = null;

	/**
	 * Package-private entry used by addDrawableItem and by RightMenu.createResolutionMenu; weight
	 * is not checked, so zero or negative values only shift the running total.
	 */
	final void addItem(Item item, float weight) {
		this.items.add(item);
		totalWeight += weight;
		cumulativeWeights.add(totalWeight);
	}

	public final CustomizedRightMenuBuilder addDrawableItem(
			int resourceId, float weight) {
		final DrawableIdItem item = new DrawableIdItem();
		item.resourceId = resourceId;
		addItem(item, weight);
		return this;
	}

	/**
	 * Applies to items.size() - 1, so it must follow the add call of the item to mark; before any
	 * item it records position -1.
	 */
	public final CustomizedRightMenuBuilder markChecked() {
		checkedItems.append(items.size() - 1, true);
		return this;
	}

	/**
	 * otherWeights is weight outside the items: with item weights 1 and 2 and otherWeights 1, the
	 * totals 1 and 3 are divided by 4, giving 0.25 and 0.75, so each value is the fraction at
	 * which that item ends.
	 */
	public final RightMenu build(float otherWeights) {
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
			default:
			case kButtons:
				expectedCheckedItems = 0;
		}
		// Radio buttons need exactly one checked item and plain buttons none; the -1 for
		// checkboxes skips this check.
		if (expectedCheckedItems >= 0 && checkedItems.size() != expectedCheckedItems) {
			throw new IllegalArgumentException("Expected " + expectedCheckedItems +
					" checked() items for type() = " + this.menuType + ", " +
					"got " + checkedItems.size() + " items instead.");
		}

		final int itemsCount = items.size();
		@SuppressWarnings("SuspiciousToArrayCall")
		final Item[] items = this.items.toArray(new Item[itemsCount]);
		final float[] weights = new float[itemsCount];
		for (int i = 0; i < itemsCount; i++) {
			weights[i] = cumulativeWeights.get(i) / otherWeights;
		}
		// The checked set and callback are handed over as the same objects, so a later markChecked
		// on this builder also changes the built menu.
		return new RightMenu(items, weights, this.callback,
				this.checkedItems, this.menuType);
	}

	public static abstract class Item implements Parcelable {
		@SuppressWarnings("UnusedDeclaration")
		public static final Parcelable.Creator CREATOR = new ItemCreator();
		/**
		 * Used only in the log message written when a drawable resource is missing.
		 */
		public String packageName;

		@Override
		public final void writeToParcel(final Parcel parcel, final int flags) {
			parcel.writeInt(this.getType());
			this.writePayload(parcel);
		}

		protected abstract int getType();

		protected abstract void readPayload(final Parcel parcel);

		@Override
		public final int describeContents() {
			return 0;
		}

		public abstract CharSequence getLabel(final Resources resources, final int size);

		protected abstract void writePayload(final Parcel parcel);
	}

	public static final class StringItem extends Item {
		public static final Parcelable.Creator CREATOR = Item.CREATOR;
		public String text;

		public StringItem() {
			this.text = null;
		}

		/**
		 * Tags differ per subclass: text resource 1, plain string 2, drawable 3.
		 */
		@Override
		public final int getType() {
			return 2;
		}

		@Override
		public final void readPayload(final Parcel parcel) {
			this.text = parcel.readString();
		}

		@Override
		public final CharSequence getLabel(final Resources resources, final int size) {
			return this.text;
		}

		@Override
		public final void writePayload(final Parcel parcel) {
			parcel.writeString(this.text);
		}
	}

	public static final class TextIdItem extends Item {
		public static final Parcelable.Creator CREATOR = Item.CREATOR;
		public int stringResId;

		public TextIdItem() {
			this.stringResId = 0;
		}

		@Override
		public final int getType() {
			return 1;
		}

		@Override
		public final void readPayload(final Parcel parcel) {
			this.stringResId = parcel.readInt();
		}

		@Override
		public final CharSequence getLabel(final Resources resources, final int size) {
			return resources.getString(this.stringResId);
		}

		@Override
		public final void writePayload(final Parcel parcel) {
			parcel.writeInt(this.stringResId);
		}
	}

	public static final class DrawableIdItem extends Item {
		public static final Parcelable.Creator CREATOR = Item.CREATOR;
		public int resourceId;

		public DrawableIdItem() {
			this.resourceId = 0;
		}

		@Override
		public final int getType() {
			return 3;
		}

		@Override
		public final void readPayload(final Parcel parcel) {
			this.resourceId = parcel.readInt();
		}

		/**
		 * Returns a one-character string whose single character is covered by an ImageSpan of the
		 * drawable scaled to size by size pixels; returns null when the drawable is null or the
		 * resource is missing, and the missing case also logs the id and packageName.
		 */
		@Override
		public final CharSequence getLabel(final Resources resources, final int size) {
			SpannableString spannableString = null;
			try {
				final Drawable drawable = resources.getDrawable(this.resourceId);
				if (drawable != null) {
					spannableString = new SpannableString("?");
					drawable.setBounds(0, 0, size, size);
					spannableString.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}
				return spannableString;
			}
			catch (Resources.NotFoundException ex) {
				Log.e("SBRC", String.format(Locale.ROOT, "Resource #%#08x is not found in package %s", this.resourceId, this.packageName));
				return null;
			}
		}

		@Override
		public final void writePayload(final Parcel parcel) {
			parcel.writeInt(this.resourceId);
		}
	}
}
