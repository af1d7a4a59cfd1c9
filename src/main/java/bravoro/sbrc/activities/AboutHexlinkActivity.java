/*
 * Shows the about screen with a version text built from the hard-coded "2.1.2" and wires the
 * check-update button to UpdateCheckClickListener.
 */
package bravoro.sbrc.activities;

import android.os.Bundle;
import android.support.v7.a.s;
import android.widget.Button;
import android.widget.TextView;

import bravoro.sbrc.services.R;

public class AboutHexlinkActivity extends s {
	
	/**
	 * Time in milliseconds of the last accepted update-check click. It is static, so every
	 * instance of this activity shares it, and UpdateCheckClickListener reads and writes it for
	 * its five-second guard.
	 */
	static long lastClickTime = 0;
	
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_hexlink);
        ((TextView)findViewById(R.id.tv_version)).setText(getString(R.string.about_version, "2.1.2"));
        Button checkUpdateBtn = (Button) findViewById(R.id.check_update);
        checkUpdateBtn.setOnClickListener(new UpdateCheckClickListener(this));
    }

}
