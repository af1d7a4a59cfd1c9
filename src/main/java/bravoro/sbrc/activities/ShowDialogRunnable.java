/*
 * Calls a() on the builder object it was given and shows the result, wherever the runnable is run.
 */
package bravoro.sbrc.activities;

import android.support.v7.a.r;

final class ShowDialogRunnable implements Runnable {
	final AboutHexlinkActivity activity;
	final r dialogBuilder;
	
	ShowDialogRunnable(AboutHexlinkActivity activity, r dialogBuilder) {
		this.activity = activity;
		this.dialogBuilder = dialogBuilder;
	}

	@Override
	public final void run() {
		dialogBuilder.a().show();
	}
}
