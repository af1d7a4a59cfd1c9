package bravoro.sbrc.update;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows a dialog with available updates and asks user if he wants to install
 * them.
 */
public class UpdateDialogActivity extends Activity {

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change the fragment manager restores the dialog already shown.
        if (savedInstanceState == null) {
            final UpdateDialogFragment frag = new UpdateDialogFragment();
            frag.setArguments(getIntent().getExtras());
            frag.show(getFragmentManager(), "");
        }
    }
}
