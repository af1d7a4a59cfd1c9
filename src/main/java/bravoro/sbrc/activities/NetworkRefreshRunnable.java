/*
 * Calls MainActivity.updateNetworkInfo through the receiver's activity reference, and is posted
 * with runOnUiThread.
 */
package bravoro.sbrc.activities;

final class NetworkRefreshRunnable implements Runnable {
	final NetworkChangeReceiver receiver;
	
	NetworkRefreshRunnable(NetworkChangeReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		receiver.activity.updateNetworkInfo();
	}
}
