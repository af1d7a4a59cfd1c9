package bravoro.sbrc;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The wire form is the int from getType followed by the subclass payload. Each subclass needs its
 * own tag.
 */
public abstract class CustomizedRightMenuBuilder$Item implements Parcelable {
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator CREATOR = new MenuItemCreator();
    /**
     * packageName is not written to the parcel.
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
