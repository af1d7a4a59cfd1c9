package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a UserInterfaceMode from a parcel.
 */
final class UserInterfaceModeCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        byte screenWidthDp;
        byte screenHeightDp;
        byte dpi;
        byte imeType;
        byte keyboardType;
        byte navigationMode;
        boolean isPhone;
        // Reads seven bytes in this fixed order, which must match the order they were written. Any
        // nonzero last byte means a phone.
        screenWidthDp = parcel.readByte();
        screenHeightDp = parcel.readByte();
        dpi = parcel.readByte();
        imeType = parcel.readByte();
        keyboardType = parcel.readByte();
        navigationMode = parcel.readByte();
        isPhone = parcel.readByte() != 0;
        return new UserInterfaceMode(screenWidthDp, screenHeightDp, dpi, imeType, keyboardType, navigationMode, isPhone);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new UserInterfaceMode[size];
    }
}
