/*
 * Rebuilds menu Item objects from a Parcel: a leading int tag picks the subclass, which then reads
 * its own payload.
 */
package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

import bravoro.sbrc.CustomizedRightMenuBuilder.DrawableIdItem;
import bravoro.sbrc.CustomizedRightMenuBuilder.Item;
import bravoro.sbrc.CustomizedRightMenuBuilder.StringItem;
import bravoro.sbrc.CustomizedRightMenuBuilder.TextIdItem;

final class ItemCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        Item item;

        // Tags 1, 2 and 3 give TextIdItem, StringItem and DrawableIdItem. Any other tag gives a
        // StringItem with text "?" and reads no payload.
        switch (parcel.readInt())
        {
        case 1:
            item = new TextIdItem();
            item.readPayload(parcel);
            break;
            
        case 2:
            item = new StringItem();
            item.readPayload(parcel);
            break;
            
        case 3:
            item = new DrawableIdItem();
            item.readPayload(parcel);
            break;
            
        default:
            item = new StringItem();
            ((StringItem)item).text = "?";
            break;
        }
        
        return item;
    }

    @Override
    public final Object[] newArray(int size)
    {
        // Array slots start out null.
        return new Item[size];
    }
}
