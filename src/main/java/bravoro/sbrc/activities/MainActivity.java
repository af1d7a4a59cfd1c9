/*
 * Builds the tabbed main screen, shows the device's current network, and starts the background
 * service. onCreate adds the guide activities as tabs, styles each tab indicator, checks for
 * updates and starts SbrcService. It then registers NetworkChangeReceiver, which calls back into
 * updateNetworkInfo through NetworkRefreshRunnable on the UI thread whenever connectivity or Wi-Fi
 * state changes. onDestroy unregisters that receiver. TabBackgroundListener swaps the host
 * background whenever the tab changes.
 */
package bravoro.sbrc.activities;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.common.net.InetAddresses;

import bravoro.sbrc.UmengChannelResolver;
import bravoro.sbrc.services.R;
import bravoro.sbrc.services.SbrcService;
import bravoro.sbrc.update.UpdateManager;

import java.net.InetAddress;

public class MainActivity extends TabActivity {
	/**
	 * Built with this activity so that each broadcast can call back into updateNetworkInfo. It is
	 * registered in onCreate and must be unregistered in onDestroy.
	 */
	private final BroadcastReceiver receiver = new NetworkChangeReceiver(this);
	private final IntentFilter intentFilter = new IntentFilter();
    private TextView ssidText = null;
    private TextView ipText = null;
    private ImageView stateImage = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        setContentView(R.layout.main_activity);
        // The version string here, the about tab's "2.1.2" and the "V2.1.2" label below are
        // separate literals and must be changed together.
        bravoro.sbrc.analytics.Analytics.initialize(this, "2.1.2");
        TabHost tabHost = getTabHost();
        Intent startUseTabIntent = new Intent().setClass(this, StartUseActivity.class);
        String tutorial = getResources().getString(R.string.tutorial_tab);
        tabHost.addTab(tabHost.newTabSpec("startUse").setIndicator(tutorial).setContent(startUseTabIntent));
        
        Intent controlTVIntent = new Intent().setClass(this, ControlTVActivity.class);
        String control = getResources().getString(R.string.control_tab);
        tabHost.addTab(tabHost.newTabSpec("controlUse").setIndicator(control).setContent(controlTVIntent));
        
        // A channel code of 17 drops the input and video guide tabs. This leaves four tabs instead
        // of six and shifts the index of every later tab.
        boolean isManualHide = UmengChannelResolver.getChannelCode(this) == 17;
        if (!isManualHide) {
            Intent inputTabIntent = new Intent().setClass(this, InputGuideActivity.class);
            String inputMethod = getResources().getString(R.string.ime_tab);
            tabHost.addTab(tabHost.newTabSpec("inputGuide").setIndicator(inputMethod).setContent(inputTabIntent));
            
            Intent videoPlayTabIntent = new Intent().setClass(this, VideoPlayGuideActivity.class);
            String videoPlaying = getResources().getString(R.string.video_tab);
            tabHost.addTab(tabHost.newTabSpec("videoPlayGuide").setIndicator(videoPlaying).setContent(videoPlayTabIntent));
        }
        
        Intent appsManagerTabIntent = new Intent().setClass(this, AppsManageActivity.class);
        String appsManager = getResources().getString(R.string.app_manager_tab);
        tabHost.addTab(tabHost.newTabSpec("appManage").setIndicator(appsManager).setContent(appsManagerTabIntent));
        
        Intent aboutHexlinkTabIntent = new Intent().setClass(this, AboutHexlinkActivity.class);
        String about = getResources().getString(R.string.about_tab);
        tabHost.addTab(tabHost.newTabSpec("aboutHexlink").setIndicator(about).setContent(aboutHexlinkTabIntent));
        
        // The tab change listener is attached only later, so selecting tab 0 here does not set the
        // background; the call after the loop sets it explicitly.
        tabHost.setCurrentTab(0);
        
        float tabTextSize = 0.0f;
        // On a television UI whose screen is narrower than 1000dp, the fixed tvdpi size is used.
        // For example, a TV at 960dp gets tvdpi_tab_text_size, while one at 1280dp or any phone
        // gets tab_text_size.
        if (((resources.getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) 
        		== Configuration.UI_MODE_TYPE_TELEVISION) &&
        		(resources.getConfiguration().screenWidthDp < 1000)) {
			tabTextSize = resources.getDimension(R.dimen.tvdpi_tab_text_size);
			Log.d("SBRC", "use fixed tvdpi tabTextSize:" + tabTextSize);
		} else {
			tabTextSize = resources.getDimension(R.dimen.tab_text_size);
		}
        Log.d("SBRC", "current use: tabsize=" + tabTextSize 
        		+ ", device  config:" + resources.getConfiguration());
        
        int tabLeftPadding = resources.getDimensionPixelSize(R.dimen.tab_left_padding);
        int tabRightPadding = resources.getDimensionPixelSize(R.dimen.tab_right_padding);
        int tabBottomMargin = resources.getDimensionPixelSize(R.dimen.tab_bottom_padding);
        int tabMinimumWidth = resources.getDimensionPixelSize(R.dimen.tab_min_width);
        int tabTopMargin = resources.getDimensionPixelSize(R.dimen.tab_top_margin);
        
        int tabCount = tabHost.getTabWidget().getTabCount();
        // Styles each indicator view in place. The casts assume the tab widget lays out its
        // children with LinearLayout params and the title with RelativeLayout params; any other
        // layout would throw ClassCastException here.
        for (int i = 0; i < tabCount; i++) {
        	View tabView = tabHost.getTabWidget().getChildTabViewAt(i);
        	if (null != tabView) {
        		LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) tabView.getLayoutParams();
        		linearParam.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        		linearParam.bottomMargin = tabBottomMargin;
        		tabView.setLayoutParams(linearParam);
        		tabView.setMinimumWidth(tabMinimumWidth);
        		tabView.setPadding(tabLeftPadding, tabTopMargin, 0, 0);
        		
        		TextView tabTextView = (TextView) (tabView.findViewById(android.R.id.title));
        		tabTextView.setGravity(Gravity.CENTER);
        		tabTextView.setSingleLine(true);
        		tabTextView.setMaxLines(1);
        		RelativeLayout.LayoutParams textParam = (RelativeLayout.LayoutParams) tabTextView.getLayoutParams();
        		textParam.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        		textParam.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        		tabTextView.setLayoutParams(textParam);
        		tabTextView.setPadding(tabRightPadding, 0, tabRightPadding, 0);
        		// getDimension already returns pixels, so the size is applied in PX units to avoid
        		// scaling it a second time.
        		tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        		// Only the last tab gets the background without an arrow. With six tabs, indices 0
        		// to 4 use tab_indicator_holo and index 5 uses tab_indicator_non_arrow.
        		if (i != (tabCount - 1)) {
        		    tabView.setBackgroundResource(R.drawable.tab_indicator_holo);
        		} else {
        		    tabView.setBackgroundResource(R.drawable.tab_indicator_non_arrow);
        		}
        	}
        }

        // Matches the first tab, startUse, because the listener below does not fire for the
        // selection made earlier.
        tabHost.setBackgroundResource(R.drawable.main_start_use);
        
        tabHost.setOnTabChangedListener(new TabBackgroundListener(this));
        
        ((TextView)findViewById(R.id.version_text)).setText("V2.1.2");

        // Passes false here, while the about tab's button passes true. A null manager skips the
        // check silently.
        UpdateManager updateManager = UpdateManager.getInstance();
        if (updateManager != null) {
            updateManager.checkForUpdates(false);
        }

        startService(new Intent(MainActivity.this, SbrcService.class));

        // These views must be found before the first updateNetworkInfo call and before any
        // broadcast arrives, because that method writes to them without null checks.
        ssidText = (TextView) findViewById(R.id.network_ssid_text);
        ipText = (TextView) findViewById(R.id.network_ip_text);
        stateImage = (ImageView) findViewById(R.id.network_state_image);
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        // Fills in the network views at once instead of waiting for the first broadcast.
        registerReceiver(receiver, intentFilter);
		updateNetworkInfo();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The D-pad keys keep focus on the tab strip, so moving between tabs works with a remote.
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_DPAD_DOWN:  // fall through
    		case KeyEvent.KEYCODE_DPAD_UP:
    			// Only on the about tab do up and down go to the base handling. On every other tab
    			// they are consumed, and focus is pulled back to the current tab indicator.
    			if ("aboutHexlink".equals(getTabHost().getCurrentTabTag()))
    				return super.onKeyDown(keyCode, event);
    			View currTabView = getTabHost().getCurrentTabView();
    			if (currTabView != null && !currTabView.hasFocus()) {
    				currTabView.requestFocus();
    			}
    			return true;
    		case KeyEvent.KEYCODE_DPAD_LEFT: // fall through
    		case KeyEvent.KEYCODE_DPAD_RIGHT:
    			// Left and right first pull focus to the current indicator, then fall through into
    			// default so the base handling still moves between tabs.
    			currTabView = getTabHost().getCurrentTabView();
    			if (currTabView != null && !currTabView.hasFocus()) {
    				currTabView.requestFocus();
    			}
    		default:
    			return super.onKeyDown(keyCode, event);
    	}
    }
    
    /**
     * Picks one of three displays: Wi-Fi with its SSID and IP, a wired label with the first
     * non-loopback IPv4 address, or a prompt to connect with empty IP and no icon. It runs on the
     * UI thread, from onCreate and from NetworkRefreshRunnable.
     */
    final void updateNetworkInfo() {
    	boolean gotWifiNetwork = false;
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wm.isWifiEnabled()) {
			WifiInfo info = wm.getConnectionInfo();
			if (info != null) {
				int addressInt = info.getIpAddress();
				// A zero address means Wi-Fi is enabled but has no address yet, so the code falls
				// to the wired or disconnected branch.
				if (addressInt != 0) {
					gotWifiNetwork = true;
					addressInt = Integer.reverseBytes(addressInt);
					InetAddress address = InetAddresses.fromInteger(addressInt);
					String rawSsid = info.getSSID();
					// Removes the quote marks Android puts around the SSID, so "Home" shows as
					// Home.
					String ssid = rawSsid.replace("\"", "");
					ssidText.setText(ssid);
	    			ipText.setText(address.getHostAddress());
	    			stateImage.setImageResource(R.drawable.icon_wifi);
				}
			}
		}
		if (!gotWifiNetwork) {
			if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
    			// Can be null if no non-loopback IPv4 address is found.
    			String ip = NetworkUtils.getLocalIpAddress();
    			ssidText.setText(R.string.network_info_ethernet);
    			ipText.setText(ip);
    			stateImage.setImageResource(R.drawable.icon_cable);
    		} else {
    			ssidText.setText(R.string.plz_connect_network);
    			ipText.setText("");
    			stateImage.setImageDrawable(null);
    		}
		}
	}
    
    @Override protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Takes a View parameter so the layout can name it as a click handler. It closes the main
     * screen.
     */
    public void quitHelper(View v) {
        this.finish();
    }
}
