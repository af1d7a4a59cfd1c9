/*
 * Builds MainActivity under Robolectric and checks its tab host. The tests cover the tab titles,
 * the background that follows the current tab, key handling and the quit button. They also cover
 * the channel metadata that drops tabs, the network line that tracks Wi-Fi and Ethernet
 * broadcasts, the page each guide tab opens, and analytics events sent once the activity has
 * started. drawableOf and text read results back from views, and UpdateServer is started before
 * each test.
 */
package bravoro.sbrc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.analytics.q;

import bravoro.sbrc.analytics.Analytics;
import bravoro.sbrc.services.R;
import bravoro.sbrc.services.SbrcService;
import bravoro.sbrc.update.UpdateServer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tab tags in tab order; the first test pairs them with titles by index, so the two arrays
     * must stay aligned.
     */
    private static final String[] TAGS = {"startUse", "controlUse", "inputGuide", "videoPlayGuide", "appManage", "aboutHexlink"};

    @Before
    public void setUp() throws Exception {
        UpdateServer.start();
    }

    private static int drawableOf(View view) {
        // An ImageView is read by its drawable and any other view by its background; the result is
        // the resource id the drawable was created from, which is how the tab host's background is
        // compared.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static KeyEvent down(int keyCode) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
    }

    @Test
    public void appStartsWithSixTabsAndTheService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost host = activity.getTabHost();
        ShadowTabHost tabs = shadowOf(host);
        int[] titles = {R.string.tutorial_tab, R.string.control_tab, R.string.ime_tab, R.string.video_tab,
                R.string.app_manager_tab, R.string.about_tab};
        for (int i = 0; i < TAGS.length; i++) {
            assertEquals(activity.getString(titles[i]), shadowOf(tabs.getSpecByTag(TAGS[i])).getIndicatorLabel());
        }
        assertEquals(R.drawable.main_start_use, drawableOf(host));
        // The version line shows the version name prefixed with V.
        assertEquals("V2.1.2", text(activity, R.id.version_text));
        // Starting the activity also starts SbrcService.
        assertEquals(SbrcService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        host.setCurrentTab(1);
        assertEquals(R.drawable.main_control_tv, drawableOf(host));
        // On the control tab DPAD_DOWN is consumed; on the about tab DPAD_UP is not.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, down(KeyEvent.KEYCODE_DPAD_DOWN)));
        host.setCurrentTab(5);
        assertEquals(R.drawable.main_about_hexlink, drawableOf(host));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, down(KeyEvent.KEYCODE_DPAD_UP)));

        ArrayList<View> quit = new ArrayList<>();
        // The quit button is found by its text; clicking it finishes the activity.
        activity.getWindow().getDecorView().findViewsWithText(quit, activity.getString(R.string.quit), View.FIND_VIEWS_WITH_TEXT);
        quit.get(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channel17HidesInputAndVideoTabs() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The channel value goes into the app's metadata before the activity is built, so it is in
        // place when the tabs are created. With it, the input and video guide tabs are left out
        // and the others stay.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "haier");
        ShadowTabHost tabs = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get().getTabHost());
        assertNull(tabs.getSpecByTag("inputGuide"));
        assertNull(tabs.getSpecByTag("videoPlayGuide"));
        assertNotNull(tabs.getSpecByTag("appManage"));
        assertNotNull(tabs.getSpecByTag("aboutHexlink"));
    }

    @Test
    public void networkLineFollowsConnectivity() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no connection, the SSID line asks the user to connect.
        assertEquals(activity.getString(R.string.plz_connect_network), text(activity, R.id.network_ssid_text));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        wifi.setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf(wifi).setSSID("Home");
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // The activity reacts to the Wi-Fi STATE_CHANGE broadcast; idling the main looper runs its
        // receiver before the views are read.
        activity.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", text(activity, R.id.network_ssid_text));
        assertEquals("192.168.1.5", text(activity, R.id.network_ip_text));
        assertEquals(R.drawable.icon_wifi, drawableOf(activity.findViewById(R.id.network_state_image)));

        // Wi-Fi info is emptied and Ethernet is marked connected, so the line switches to the
        // Ethernet label and cable icon.
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0,
                        true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.network_info_ethernet), text(activity, R.id.network_ssid_text));
        assertEquals(R.drawable.icon_cable, drawableOf(activity.findViewById(R.id.network_state_image)));

        // With no Ethernet info either, the line goes back to the connect prompt and the icon is
        // cleared.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.plz_connect_network), text(activity, R.id.network_ssid_text));
        assertNull(((ImageView) activity.findViewById(R.id.network_state_image)).getDrawable());
    }

    @Test
    public void eachGuideTabOpensItsPage() throws Exception {
        ShadowTabHost tabs = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get().getTabHost());
        // Every tab but the about tab opens an activity through its content intent. Each is built
        // from that intent and must set exactly one content view, with the tag as the failure
        // message.
        for (String tag : new String[] {"startUse", "controlUse", "inputGuide", "videoPlayGuide", "appManage"}) {
            Intent intent = shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent();
            Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(page, intent).setup().get();
            assertEquals(tag, 1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        }
    }

    @Test
    public void serviceEventsReachTheTrackerAfterStart() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first argument of sendEvent is expected under &ec, the second under &el and the
        // third under &ea, with &t set to event. The wait polls until a hit with this map appears.
        Analytics.sendEvent("VersionUpdate", "brand=x", "install helper new version");
        Map<String, String> expected = new HashMap<>();
        expected.put("&t", "event");
        expected.put("&ec", "VersionUpdate");
        expected.put("&ea", "install helper new version");
        expected.put("&el", "brand=x");
        expected.put("&tid", "UA-XXXXXXXX-X");
        UpdateServer.await(() -> q.hits.contains(expected), java.time.Duration.ZERO);
    }
}
