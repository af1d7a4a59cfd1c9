/*
 * Builds the update dialog from the UpdateInfo list passed in the arguments under "infos" and
 * shows one checked row per update. On confirm it collects the rows that are still checked and
 * installs them on a new thread. Either button, or a cancel, finishes the hosting activity.
 */
package bravoro.sbrc.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import bravoro.sbrc.services.R;

import java.util.ArrayList;

/**
 * Asks user if he wants to install available updates.
 */
public class UpdateDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private UpdateListAdapter adapter = null;
    private ListView listView = null;

    /*
     * (non-Javadoc)
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<UpdateInfo> updates = getArguments().getParcelableArrayList("infos");
        assert updates != null;
        final Activity activity = getActivity();
        final int numUpdates = updates.size();
        // The plural title uses the count both to choose the form and as its format argument.
        final String title = getResources().getQuantityString(R.plurals.updates_are_available, numUpdates, numUpdates);
        adapter = new UpdateListAdapter(activity, updates);
        listView = (ListView) View.inflate(activity, R.layout.update_list, null);

        listView.setAdapter(adapter);
        // Every update starts checked, so confirming without changes installs all of them.
        for (int index = 0; index < numUpdates; index++) {
            listView.setItemChecked(index, true);
        }
        listView.setSelection(numUpdates - 1); // Scroll to the last item
        return new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(title)
                .setView(listView)
                .setCancelable(true)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.update, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    /*
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final UpdateManager updater = UpdateManager.getInstance();
            // With no initialized UpdateManager nothing is installed, but the activity still
            // finishes.
            if (updater != null) {
                final UpdateListAdapter adapter = this.adapter;
                // The array can hold entries for rows that were unchecked again, so each value is
                // tested and its key maps back to an adapter position.
                final SparseBooleanArray checked = listView.getCheckedItemPositions();
                final int numUpdates = checked.size();
                final ArrayList<UpdateInfo> updates = new ArrayList<>(numUpdates);
                for (int idx = 0; idx < numUpdates; idx++) {
                    if (checked.valueAt(idx)) {
                        updates.add(adapter.getUpdateInfo(checked.keyAt(idx)));
                    }
                }
                // Installing runs off the UI thread in UpdateInstallTask.
                new Thread(new UpdateInstallTask(this, updater, updates), "Update installer").start();
            }
        }
        // Runs for both buttons, so the negative button also closes the activity.
        getActivity().finish(); // Finish UpdateDialogActivity
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back-key or outside-touch cancellation also closes the activity.
        getActivity().finish();
    }
}
