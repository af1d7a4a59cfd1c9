package bravoro.sbrc;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import java.util.Locale;

/**
 * Carries a drawable resource id and is written with type tag 3. The id is the only payload.
 */
public final class CustomizedRightMenuBuilder$DrawableIdItem extends CustomizedRightMenuBuilder$Item {
    public static final Parcelable.Creator CREATOR = CustomizedRightMenuBuilder$Item.CREATOR;
    public int resourceId;
    
    public CustomizedRightMenuBuilder$DrawableIdItem() {
        this.resourceId = 0;
    }
    
    @Override
    public final int getType() {
        return 3;
    }
    
    @Override
    public final void readPayload(final Parcel parcel) {
        this.resourceId = parcel.readInt();
    }
    
    @Override
    public final CharSequence getLabel(final Resources resources, final int size) {
        // Returns null when the drawable is null or the id is not found. Callers must handle a
        // missing label.
        SpannableString spannableString = null;
        try {
            final Drawable drawable = resources.getDrawable(this.resourceId);
            if (drawable != null) {
                // A single placeholder character carries the image span, which is sized to a
                // size-by-size square.
                spannableString = new SpannableString("?");
                drawable.setBounds(0, 0, size, size);
                spannableString.setSpan(new ImageSpan(drawable), 0, 1, 18);
            }
            return spannableString;
        }
        catch (Resources.NotFoundException ex) {
            Log.e("SBRC", String.format(Locale.ROOT, "Resource #%#08x is not found in package %s", this.resourceId, this.packageName));
            return null;
        }
    }
    
    @Override
    public final void writePayload(final Parcel parcel) {
        parcel.writeInt(this.resourceId);
    }
}
