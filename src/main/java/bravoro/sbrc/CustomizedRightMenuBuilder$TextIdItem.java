package bravoro.sbrc;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * String-resource item with type tag 1. getLabel does not catch a missing id, unlike the drawable
 * item, and ignores size.
 */
public final class CustomizedRightMenuBuilder$TextIdItem extends CustomizedRightMenuBuilder$Item {
    public static final Parcelable.Creator CREATOR = CustomizedRightMenuBuilder$Item.CREATOR;
    public int stringResId;
    
    public CustomizedRightMenuBuilder$TextIdItem() {
        this.stringResId = 0;
    }
    
    @Override
    public final int getType() {
        return 1;
    }
    
    @Override
    public final void readPayload(final Parcel parcel) {
        this.stringResId = parcel.readInt();
    }
    
    @Override
    public final CharSequence getLabel(final Resources resources, final int size) {
        final String string = resources.getString(this.stringResId);
        return string;
    }
    
    @Override
    public final void writePayload(final Parcel parcel) {
        parcel.writeInt(this.stringResId);
    }
}
