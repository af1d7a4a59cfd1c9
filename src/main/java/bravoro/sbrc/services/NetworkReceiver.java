/*
 * Reacts to connectivity broadcasts. When Wi-Fi or Ethernet reports CONNECTED, it starts the
 * service worker and asks the UpdateManager for a non-forced update check. On every broadcast it
 * then tells the native layer that the network was reconfigured, including when neither link is
 * connected.
 */
package bravoro.sbrc.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.update.UpdateManager;

final class NetworkReceiver extends BroadcastReceiver {
    final SbrcService service;

    NetworkReceiver(final SbrcService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ethernetInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_ETHERNET);
        final NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);

        if ((wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState())
                || (ethernetInfo != null && NetworkInfo.State.CONNECTED == ethernetInfo.getState())) {
            service.startWorker();

            UpdateManager.getInstance().checkForUpdates(false);
        }

        BaseServiceNative.notifyNetworkReconfigured(service.binder.nativeHandle);
    }
}
