/*
 * Shows the video playback guide by inflating activity_video_guide, and does nothing else;
 * MainActivity hosts it as a tab.
 */
package bravoro.sbrc.activities;

import android.app.Activity;
import android.os.Bundle;

import bravoro.sbrc.services.R;

public class VideoPlayGuideActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_guide);
    }
}
