/*
 * Holds a layout of four navigation-mode buttons with a row count, a column count and an enabled
 * flag, and writes it to a Parcel as seven bytes. The int constructor checks that rows times
 * columns lies between 1 and 4 and normalises the buttons to exactly four, while the byte
 * constructor takes values in parcel order and converts them through NavigationMode.fromValue
 * without checks.
 */
package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class UserInterfaceMode implements Parcelable {
  @SuppressWarnings("UnusedDeclaration")
  public static final Parcelable.Creator CREATOR =
      new UserInterfaceModeCreator();
  public final NavigationMode[] buttons;
  public final byte rows;
  public final byte columns;
  public final boolean enabled;

  public UserInterfaceMode(final NavigationMode[] buttons,
                           final int rows, final int columns,
                           final boolean enabled) {
    // 1 by 4 and 2 by 2 pass; 0 by 3 and 1 by 5 throw.
    if (rows * columns <= 0) {
      throw new IllegalArgumentException("Unsatisfied constraint: 1 <= rows * columns");
    }
    if (rows * columns > 4) {
      throw new IllegalArgumentException("Unsatisfied constraint: rows * columns <= 4");
    }
    // Shorter arrays are padded and longer ones cut to four: two buttons gain two nulls, which the
    // loop turns into kStandard.
    this.buttons = Arrays.copyOf(buttons, 4);
    for (int i = 0; i < 4; ++i) {
      if (this.buttons[i] == null) {
        this.buttons[i] = NavigationMode.kStandard;
      }
    }
    this.rows = (byte) rows;
    this.columns = (byte) columns;
    this.enabled = enabled;
  }

  public UserInterfaceMode(byte button0, byte button1, byte button2, byte button3,
                           byte rows, byte columns,
                           boolean enabled) {
    this.buttons = new NavigationMode[]{
        NavigationMode.fromValue(button0),
        NavigationMode.fromValue(button1),
        NavigationMode.fromValue(button2),
        NavigationMode.fromValue(button3)
    };
    this.rows = rows;
    this.columns = columns;
    this.enabled = enabled;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    for (int i = 0; i < 4; ++i) {
      final NavigationMode button = buttons[i];
      dest.writeByte((button == null ? (byte) 0 : button.value));
    }
    dest.writeByte(this.rows);
    dest.writeByte(this.columns);
    dest.writeByte((byte) (this.enabled ? 1 : 0));
  }
}
