/*
 * Listens for package add and remove broadcasts registered in SbrcClient.reconnect, and rebinds
 * the client when the changed package, read from the intent data, is bravoro.sbrc.services.
 */
package bravoro.sbrc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class PackageChangeReceiver extends BroadcastReceiver {
    final SbrcClient owner;

    PackageChangeReceiver(SbrcClient owner) {
        this.owner = owner;
    }

    @Override public final void onReceive(Context context, Intent data) {
        Uri uri = data.getData();
        // Only installs or removals of the bravoro.sbrc.services package trigger a rebind.
        if (uri != null && "bravoro.sbrc.services".equals(uri.getSchemeSpecificPart())) {
            owner.reconnect();
        }
    }
}
