/*
 * Listens for connectivity-change broadcasts. When Wi-Fi or Ethernet reports CONNECTED, it
 * restarts the existing SbrcService singleton by stopping it and then starting it again with the
 * broadcast's context.
 */
package bravoro.sbrc.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with any other action are ignored.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Ethernet network info, may be null on devices without ethernet
			NetworkInfo ethernetNet = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			// wifi network info
			NetworkInfo wifiNet = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ((wifiNet != null && NetworkInfo.State.CONNECTED == wifiNet
					.getState())
					|| (ethernetNet != null && NetworkInfo.State.CONNECTED == ethernetNet
							.getState())) {
				SbrcService service = SbrcService.getInstance();
				// The receiver only restarts a service that already exists; if getInstance returns
				// null, nothing happens.
				if (service != null) {
					service.stop();
					service.start(context);
					Log.e("SBRC", "Restart blank system.");
				}
			}
		}
	}
}
