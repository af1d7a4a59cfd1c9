// Stand-in for appcompat-v7's obfuscated AlertDialog.Builder: field a holds the dialog's parameters, a() builds the dialog.
package android.support.v7.a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class r {
    public final P a;

    public r(Context context) {
        a = new P(context);
    }

    public Dialog a() {
        return new AlertDialog.Builder(a.a)
                .setMessage(a.h)
                .setPositiveButton(a.i, a.j)
                .create();
    }

    public static final class P {
        public final Context a;
        public CharSequence h;
        public CharSequence i;
        public DialogInterface.OnClickListener j;

        P(Context context) {
            a = context;
        }
    }
}
