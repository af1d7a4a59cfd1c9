/*
 * Swaps the tab host's background drawable to match the selected tab. Each tag MainActivity gives
 * a tab maps to its own drawable.
 */
package bravoro.sbrc.activities;

import android.widget.TabHost;

import bravoro.sbrc.services.R;

final class TabBackgroundListener implements TabHost.OnTabChangeListener {
    final MainActivity activity;

    TabBackgroundListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabChanged(String tabId) {
        // These strings must match the tab tags used in MainActivity exactly. An unknown tag
        // matches no case and leaves the current background in place.
        switch (tabId) {
            case "startUse":
                activity.getTabHost().setBackgroundResource(R.drawable.main_start_use);
                break;
            case "controlUse":
                activity.getTabHost().setBackgroundResource(R.drawable.main_control_tv);
                break;
            case "inputGuide":
                activity.getTabHost().setBackgroundResource(R.drawable.main_input);
                break;
            case "videoPlayGuide":
                activity.getTabHost().setBackgroundResource(R.drawable.main_video_play);
                break;
            case "appManage":
                activity.getTabHost().setBackgroundResource(R.drawable.main_app_management);
                break;
            case "aboutHexlink":
                activity.getTabHost().setBackgroundResource(R.drawable.main_about_hexlink);
                break;
        }
    }
}
