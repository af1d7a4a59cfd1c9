/*
 * Rebuilds a RightMenu from a Parcel by reading the int tag written by RightMenu.writeToParcel and
 * dispatching on it. Tags 0, 1, 4 and 5 return the shared static menus, tag 2 reconstructs a
 * resolution menu through createResolutionMenu, and tag 3 reads the custom menu's fields in write
 * order; any other tag yields the none menu.
 */
package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import bravoro.sbrc.ui.menu.ResolutionIds;

final class RightMenuCreator implements Parcelable.Creator {
  @Override
  public final RightMenu createFromParcel(final Parcel source) {
    final RightMenu info;
    switch (source.readInt()) {
      case 0: {
        info = RightMenu.empty();
        break;
      }
      case 1: {
        info = RightMenu.none();
        break;
      }
      case 2: {
        // The stored value, selectedIndex minus one, indexes ResolutionIds.values() to get the
        // resolution passed to createResolutionMenu.
        final int resolution = ResolutionIds.values()[source.readInt()];
        final int resolutionCount = source.readInt();
        final RightMenuCallback callback =
            RightMenuCallbackStub.asInterface(source.readStrongBinder());
        info = RightMenu.createResolutionMenu(
            resolution, resolutionCount, callback
        );
        break;
      }
      case 3: {
        final CustomizedRightMenuBuilder.Item[] items = (CustomizedRightMenuBuilder.Item[]) source.createTypedArray(
            CustomizedRightMenuBuilder.Item.CREATOR
        );
        final float[] weights = source.createFloatArray();
        final RightMenuCallback callback =
            RightMenuCallbackStub.asInterface(source.readStrongBinder());
        final SparseBooleanArray checkedItems = source.readSparseBooleanArray();
        // Style travels by ordinal, so reordering ControlStyle constants changes how stored
        // parcels read.
        final ControlStyle controlStyle = ControlStyle.values()[source.readInt()];
        info = new RightMenu(items, weights, callback, checkedItems, controlStyle);
        break;
      }
      case 4: {
        info = RightMenu.SIMPLE_MENU;
        break;
      }
      case 5: {
        info = RightMenu.SOURCE_MENU;
        break;
      }
      default: {
        info = RightMenu.none();
        break;
      }
    }
    return info;
  }

  @Override
  public final RightMenu[] newArray(final int size) {
    return new RightMenu[size];
  }
}
