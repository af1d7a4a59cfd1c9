/*
 * Parcelable creator that rebuilds UpdateInfo objects from a Parcel and allocates typed UpdateInfo
 * arrays.
 */
package bravoro.sbrc.update;

import android.os.Parcel;
import android.os.Parcelable;

final class UpdateInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new UpdateInfo(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new UpdateInfo[size];
    }
}
