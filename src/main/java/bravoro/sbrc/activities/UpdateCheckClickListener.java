/*
 * Handles the about screen's check-update button. It ignores repeat clicks within five seconds,
 * asks UpdateManager for a check started by the user, and reports the result as a dialog or a
 * toast.
 */
package bravoro.sbrc.activities;

import android.support.v7.a.r;
import android.view.View;
import android.widget.Toast;

import bravoro.sbrc.services.R;
import bravoro.sbrc.update.UpdateManager;
import bravoro.sbrc.update.UpdateResult;

final class UpdateCheckClickListener implements View.OnClickListener {
	final AboutHexlinkActivity activity;
	
	UpdateCheckClickListener(AboutHexlinkActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
	    long currentTimeMillis = System.currentTimeMillis();
        // The guard uses the static time shared by all about screens. With a click at 10000 ms, a
        // click at 13000 ms is ignored because 3000 is less than 5000, while one at 15000 ms is
        // accepted. Since the field starts at 0, the first click always passes.
        if (currentTimeMillis - AboutHexlinkActivity.lastClickTime < 5000L) {
            return;
        }
        AboutHexlinkActivity.lastClickTime = currentTimeMillis;
		UpdateManager updateManager = UpdateManager.getInstance();
		if (updateManager != null) {
			// Passes true, while MainActivity's automatic check passes false. A null manager makes
			// the click do nothing except record the time.
			int checkResult = updateManager.checkForUpdates(true);
			if (checkResult == UpdateResult.UPDATE_BY_USER) {
			    r builder = new r(activity);
                // Stores the about_update_by_user text, the ok label and an OkDialogListener into
                // the builder's fields, then shows it through ShowDialogRunnable.
                builder.a.h = builder.a.a.getText(R.string.about_update_by_user);
                OkDialogListener listener = new OkDialogListener(activity);
                builder.a.i = builder.a.a.getText(R.string.ok);
                builder.a.j = listener;
                activity.runOnUiThread(new ShowDialogRunnable(activity, builder));
	        } else if (checkResult == UpdateResult.DOWNLOADING_APKS) {
			    r builder = new r(activity);
	            builder.a.h = builder.a.a.getText(R.string.about_update_downloading_apks);
	            OkDialogListener listener = new OkDialogListener(activity);
	            builder.a.i = builder.a.a.getText(R.string.ok);
	            builder.a.j = listener;
	            activity.runOnUiThread(new ShowDialogRunnable(activity, builder));
			} else if (checkResult == UpdateResult.CHECKING) {
			    Toast.makeText(activity, R.string.about_checking_update, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
