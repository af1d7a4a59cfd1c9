package bravoro.sbrc;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Plain-text item with type tag 2. The text may be null. getLabel ignores resources and size.
 */
public final class CustomizedRightMenuBuilder$StringItem extends CustomizedRightMenuBuilder$Item {
    public static final Parcelable.Creator CREATOR = CustomizedRightMenuBuilder$Item.CREATOR;
    public String text;
    
    public CustomizedRightMenuBuilder$StringItem() {
        this.text = null;
    }
    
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
