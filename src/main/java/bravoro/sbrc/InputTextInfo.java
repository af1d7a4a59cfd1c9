/*
 * Describes an edit from a text input: either an update carrying new text and a cursor position,
 * or a bare confirmation. Instances come only from the two factories, and writeToParcel writes a
 * one-byte flag followed by the text and cursor only for updates.
 */
package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

public final class InputTextInfo implements Parcelable {
	@SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator CREATOR = new InputTextInfoCreator();

	public final String newText;
	public final int cursorPosition;
	public final boolean isUpdateText;

	private InputTextInfo(String newText, int cursorPosition, boolean isUpdateText) {
		this.newText = newText;
		this.cursorPosition = cursorPosition;
		this.isUpdateText = isUpdateText;
	}

	public static InputTextInfo updated(String newText, int cursorPosition) {
		return new InputTextInfo(newText, cursorPosition, true);
	}

	/**
	 * Text stays null and cursor 0; neither is written to a parcel.
	 */
	public static InputTextInfo confirmed() {
		return new InputTextInfo(null, 0, false);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		if (this.isUpdateText) {
			dest.writeByte((byte) 1);
			dest.writeString(this.newText);
			dest.writeInt(this.cursorPosition);
		} else {
			dest.writeByte((byte) 0);
		}
	}

	@Override
	public final String toString() {
		return "InputTextInfo [newText=" + this.newText + ", cursorPosition="
				+ this.cursorPosition + ", isUpdateText=" + this.isUpdateText
				+ "]";
	}
}
