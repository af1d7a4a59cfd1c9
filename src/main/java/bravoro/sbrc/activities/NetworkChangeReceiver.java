/*
 * Turns each connectivity or Wi-Fi broadcast into a network display refresh on MainActivity's UI
 * thread. It does this by posting a NetworkRefreshRunnable.
 */
package bravoro.sbrc.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkChangeReceiver extends BroadcastReceiver {
	final MainActivity activity;
	
	NetworkChangeReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.runOnUiThread(new NetworkRefreshRunnable(this));
	}
}
