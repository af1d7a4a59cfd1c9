/*
 * Rebuilds an InputTextInfo from a Parcel using a leading tag byte. A tag of 0 reads nothing more.
 * Any other value reads a string and then an int.
 */
package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

final class InputTextInfoCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel data) {
		byte type = data.readByte();
		switch (type) {
			case 0:
				return InputTextInfo.confirmed();
			default:
				String newText = data.readString();
				int cursorPosition = data.readInt();
				return InputTextInfo.updated(newText, cursorPosition);
		}
	}
	@Override
	public final Object[] newArray(int size) {
		return new InputTextInfo[size];
	}
}
