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
        byte button0;
        byte button1;
        byte button2;
        byte button3;
        byte rows;
        byte columns;
        boolean enabled;
        // Reads seven bytes in this fixed order, which must match the order they were written. Any
        // nonzero last byte means enabled.
        button0 = parcel.readByte();
        button1 = parcel.readByte();
        button2 = parcel.readByte();
        button3 = parcel.readByte();
        rows = parcel.readByte();
        columns = parcel.readByte();
        enabled = parcel.readByte() != 0;
        return new UserInterfaceMode(button0, button1, button2, button3, rows, columns, enabled);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new UserInterfaceMode[size];
    }
}
