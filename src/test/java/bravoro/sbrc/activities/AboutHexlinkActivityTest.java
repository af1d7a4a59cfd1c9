/*
 * Drives the about page's check-update button against UpdateServer. The first test checks the
 * click throttle and the second checks the dialog shown while a download is under way. Both tests
 * reset the static lastClickTime so that clicks from earlier runs do not throttle the first click.
 */
package bravoro.sbrc.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import bravoro.sbrc.services.R;
import bravoro.sbrc.update.UpdateServer;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutHexlinkActivityTest {
    @Test
    public void checkUpdateChecksAtMostOnceInFiveSeconds() throws Exception {
        UpdateServer.start();
        UpdateServer.startService();
        AboutHexlinkActivity about = Robolectric.buildActivity(AboutHexlinkActivity.class).setup().get();
        assertEquals(about.getString(R.string.about_version, "2.1.2"),
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        // Two clicks in a row: only the first shows the checking toast and fetches version.json.
        AboutHexlinkActivity.lastClickTime = 0;
        Button check = (Button) about.findViewById(R.id.check_update);
        check.performClick();
        check.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(about.getString(R.string.about_checking_update), ShadowToast.getTextOfLatestToast());
        UpdateServer.await(() -> UpdateServer.requests.contains("/remote-tv/version.json"), Duration.ZERO);
        // Gives a second, throttled request time to arrive before counting, so a count of 1 means
        // none was made.
        Thread.sleep(300);
        assertEquals(1, UpdateServer.requests.stream().filter("/remote-tv/version.json"::equals).count());
    }

    @Test
    public void checkUpdateWhileDownloadingShowsADialog() throws Exception {
        UpdateServer.start();
        // Announces version 2.1.3 with its APK at hold.apk, so a click starts a download.
        UpdateServer.route("/remote-tv/version.json", "{\"common\":{\"version\":\"2.1.3\",\"versionCode\":213,\"downloadUrl\":\""
                + UpdateServer.base + "/hold.apk\",\"sha1\":\"0\",\"changelog\":{\"en\":\"-\"}}}");
        // The latch holds the hold.apk request, so the download is still running at the second
        // click; the finally block releases it even when an assertion fails.
        UpdateServer.hold = new CountDownLatch(1);
        UpdateServer.startService();
        AboutHexlinkActivity about = Robolectric.buildActivity(AboutHexlinkActivity.class).setup().get();
        Button check = (Button) about.findViewById(R.id.check_update);
        try {
            AboutHexlinkActivity.lastClickTime = 0;
            check.performClick();
            UpdateServer.await(() -> UpdateServer.requests.contains("/hold.apk"), Duration.ZERO);
            // Reset again so the second click is not throttled and meets the download in progress,
            // which shows a dialog instead of a toast.
            AboutHexlinkActivity.lastClickTime = 0;
            check.performClick();
            assertEquals(about.getString(R.string.about_update_downloading_apks),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            UpdateServer.hold.countDown();
        }
    }
}
