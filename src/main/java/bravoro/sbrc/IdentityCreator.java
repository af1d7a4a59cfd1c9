package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

final class IdentityCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel data) {
		// Reads fields in the order onConnect and onIdentityUpdate write them: four longs, then
		// the device name.
		long sessionId = data.readLong();
		long clientId = data.readLong();
		long remoteClientId = data.readLong();
		long remoteDeviceId = data.readLong();
		String deviceName = data.readString();
		return new Identity(sessionId, clientId, remoteClientId, remoteDeviceId, deviceName);
	}
	@Override
	public final Object[] newArray(int size) {
		return new Identity[size];
	}
}
