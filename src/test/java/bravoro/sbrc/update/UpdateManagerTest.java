/*
 * Tests the update check run at app start against UpdateServer. The store lists com.example.app at
 * version code 2 while the shadow package manager has version code 1 installed. serveSelfUpdate
 * offers the app itself at version code 213 with a given SHA-1. checkAtStart starts the service
 * and MainActivity, waits for the UpdateDialogActivity intent and returns its "infos" list. The
 * tests then check which updates made the list, or drive the dialog to confirm or cancel.
 */
package bravoro.sbrc.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import com.google.common.hash.Hashing;

import bravoro.sbrc.activities.MainActivity;
import bravoro.sbrc.services.SbrcService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Both apk routes serve these bytes, so their SHA-1 is the matching hash in the first test.
     */
    private static final byte[] APK = "apk bytes".getBytes(StandardCharsets.UTF_8);
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UpdateServer.start();
        // Routes are put after start because start clears the map.
        UpdateServer.routes.put("/sbrc.apk", APK);
        UpdateServer.routes.put("/app.apk", APK);
        UpdateServer.route("/store/apps", "[{\"packageId\":\"com.example.app\",\"appName\":\"Example\",\"version\":\"1.1\","
                + "\"versionCode\":2,\"downloadUrl\":\"" + UpdateServer.base + "/app.apk\",\"description\":\"New\"}]");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.app";
        installed.versionCode = 1;
        // Version code 1 installed, so the store's 2 counts as an update.
        shadowOf(app.getPackageManager()).installPackage(installed);
    }

    private void serveSelfUpdate(String sha1) {
        // versionCode 213 is above the 212 that start serves by default, and it reappears in the
        // expected apk file name.
        UpdateServer.route("/remote-tv/version.json", "{\"common\":{\"version\":\"2.1.3\",\"versionCode\":213,\"downloadUrl\":\""
                + UpdateServer.base + "/sbrc.apk\",\"sha1\":\"" + sha1 + "\",\"changelog\":{\"en\":\"Fixes\"}}}");
    }

    /** Starts the app as a user would and waits for the update dialog's activity. */
    private ArrayList<UpdateInfo> checkAtStart() throws Exception {
        UpdateServer.startService();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowApplication shadowApp = shadowOf(app);
        Intent[] started = new Intent[1];
        // Each 100 ms step also advances the main looper so delayed posts run.
        UpdateServer.await(() -> (started[0] = shadowApp.getNextStartedActivity()) != null, Duration.ofMillis(100));
        assertEquals(UpdateDialogActivity.class.getName(), started[0].getComponent().getClassName());
        // A second check right after the first returns CHECKED_RECENTLY, which shows the automatic
        // check recorded itself.
        assertEquals(UpdateResult.CHECKED_RECENTLY, UpdateManager.getInstance().checkForUpdates(false));
        return started[0].getExtras().getParcelableArrayList("infos");
    }

    @Test
    public void automaticCheckDownloadsAndInstallsTickedUpdates() throws Exception {
        serveSelfUpdate(Hashing.sha1().hashBytes(APK).toString());
        ArrayList<UpdateInfo> infos = checkAtStart();
        // Two entries: the self update and com.example.app.
        assertEquals(2, infos.size());

        Intent show = new Intent(app, UpdateDialogActivity.class).putParcelableArrayListExtra("infos", infos);
        UpdateDialogActivity activity = Robolectric.buildActivity(UpdateDialogActivity.class, show).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        // Unticks com.example.app by its position, so only the self update is left to install.
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).packageName.equals("com.example.app")) {
                list.setItemChecked(i, false);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click so the activity can finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Confirming must schedule an alarm whose PendingIntent restarts SbrcService.
        UpdateServer.await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null, Duration.ZERO);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(SbrcService.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
        List<Intent> installs = new ArrayList<>();
        // Collects started activities until the first install intent appears.
        UpdateServer.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                installs.add(next);
            }
            return !installs.isEmpty();
        }, Duration.ZERO);
        // Waits longer so that a second install, if one were started, would be recorded; the last
        // assertion requires none.
        Thread.sleep(300);
        assertEquals(Intent.ACTION_VIEW, installs.get(0).getAction());
        // The downloaded file is named after bravoro.sbrc.services and version code 213.
        assertTrue(installs.get(0).getData().getPath().endsWith("/bravoro.sbrc.services-213.apk"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void selfUpdateWithWrongSha1IsRefused() throws Exception {
        // Forty zeros never match the served APK's hash, so the self update is left out. Only
        // com.example.app remains, with its apk already downloaded.
        serveSelfUpdate("0000000000000000000000000000000000000000");
        ArrayList<UpdateInfo> infos = checkAtStart();
        assertEquals(1, infos.size());
        assertEquals("com.example.app", infos.get(0).packageName);
        assertNotNull(infos.get(0).apkFile);
    }

    @Test
    public void cancellingTheDialogClosesItsActivity() {
        ArrayList<UpdateInfo> infos = new ArrayList<>();
        // A hand-made info is enough, since only cancelling is exercised and nothing is
        // downloaded.
        infos.add(new UpdateInfo("com.example.app", "Example", "1.1", 2, new java.io.File("x.apk"), "New"));
        Intent show = new Intent(app, UpdateDialogActivity.class).putParcelableArrayListExtra("infos", infos);
        UpdateDialogActivity activity = Robolectric.buildActivity(UpdateDialogActivity.class, show).setup().get();
        ShadowAlertDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
