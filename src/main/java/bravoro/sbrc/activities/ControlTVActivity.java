/*
 * Shows the TV control guide by inflating activity_control_tv, and does nothing else; MainActivity
 * hosts it as a tab.
 */
package bravoro.sbrc.activities;

import android.app.Activity;
import android.os.Bundle;

import bravoro.sbrc.services.R;

public class ControlTVActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_tv);
    }

}
