/*
 * Handles a dialog button press with an empty body, and holds the about activity it was given.
 */
package bravoro.sbrc.activities;

import android.content.DialogInterface;

final class OkDialogListener implements DialogInterface.OnClickListener {
	final AboutHexlinkActivity activity;
	
	OkDialogListener(AboutHexlinkActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
