package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

final class IdentityCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel data) {
		// Reads fields in the order onConnect and onIdentityUpdate write them: four longs, then
		// the nickname.
		long deviceIdMsb = data.readLong();
		long deviceIdLsb = data.readLong();
		long userIdMsb = data.readLong();
		long userIdLsb = data.readLong();
		String nickname = data.readString();
		return new Identity(deviceIdMsb, deviceIdLsb, userIdMsb, userIdLsb, nickname);
	}
	@Override
	public final Object[] newArray(int size) {
		return new Identity[size];
	}
}
