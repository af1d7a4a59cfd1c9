/*
 * Ways of starting an app from an intent; the only kind calls startActivity on the given context.
 */
package bravoro.sbrc.services;

import android.content.Context;
import android.content.Intent;

enum LaunchType {
    kActivity;

    void launch(final Context context, final Intent intent) {
        context.startActivity(intent);
    }
}
