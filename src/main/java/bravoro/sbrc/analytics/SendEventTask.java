/*
 * Sends one event with the keys &ec, &ea and &el through Analytics.defaultTracker. The tracker is
 * read at run time, not at construction, so a task queued before initialize still sends if it runs
 * afterwards. With no tracker it logs an error and drops the event.
 */
package bravoro.sbrc.analytics;

import android.util.Log;

final class SendEventTask implements Runnable {
    final String category;
    final String action;
    final String label;

    SendEventTask(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

	@Override
	public void run() {
		if (Analytics.defaultTracker != null) {
			com.google.android.gms.analytics.q tracker = Analytics.defaultTracker;
			com.google.android.gms.analytics.l builder = new com.google.android.gms.analytics.l();
			builder.a("&ec", this.category);
			builder.a("&ea", this.action);
			builder.a("&el", this.label);
			tracker.a(builder.a());
		} else {
			Log.e("SBRC-GA", "Not initialized.");
		}
	}
}
