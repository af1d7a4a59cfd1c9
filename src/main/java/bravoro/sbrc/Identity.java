/*
 * Immutable pair of device and user UUIDs plus a nickname that travels through a Parcel as four
 * longs and a string. The long-based constructor takes its values in exactly the order
 * writeToParcel writes them, most significant bits first, so the object can be rebuilt from five
 * reads.
 */
package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class Identity implements Parcelable {
	@SuppressWarnings("UnusedDeclaration")
	public static final Parcelable.Creator CREATOR = new IdentityCreator();

	public final UUID deviceId;
	public final UUID userId;
	public final String nickname;

	public Identity(UUID deviceId, UUID userId, String nickname) {
		this.deviceId = deviceId;
		this.userId = userId;
		this.nickname = nickname;
	}

	public Identity(long deviceIdMsb, long deviceIdLsb,
			 long userIdMsb, long userIdLsb, String nickname) {
		this.deviceId = new UUID(deviceIdMsb, deviceIdLsb);
		this.userId = new UUID(userIdMsb, userIdLsb);
		this.nickname = nickname;
	}

	@Override
	public String toString() {
		return "Identity[deviceId=" + this.deviceId + ", userId=" + this.userId +
				", nickname=" + this.nickname + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This field order is the parcel format; changing it breaks readers that expect the
		// current order.
		dest.writeLong(this.deviceId.getMostSignificantBits());
		dest.writeLong(this.deviceId.getLeastSignificantBits());
		dest.writeLong(this.userId.getMostSignificantBits());
		dest.writeLong(this.userId.getLeastSignificantBits());
		dest.writeString(this.nickname);
	}
}
