/*
 * Checks that requestPlayerInstall finds the player package in the store's /apps list on the
 * loopback UpdateServer and fetches its icon. It must then broadcast an install request that
 * carries the listed fields, the icon bytes, and the device id halves and reply key passed in.
 */
package bravoro.sbrc.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerInstallLauncherTest {
    @Test
    public void lookupBroadcastsThePlayerInstallRequest() throws Exception {
        UpdateServer.start();
        // The list also holds another package with a bare "x" url; the first broadcast must still
        // carry the player's fields.
        UpdateServer.route("/apps", "[{\"packageId\":\"bravoro.sbrc.player\",\"versionCode\":5,\"appName\":\"Player\","
                + "\"downloadUrl\":\"" + UpdateServer.base + "/player.apk\",\"icon\":\"" + UpdateServer.base + "/icon.png\"},"
                + "{\"packageId\":\"com.example.other\",\"downloadUrl\":\"x\"}]");
        UpdateServer.route("/icon.png", "icon");
        Application app = RuntimeEnvironment.getApplication();
        PlayerInstallLauncher.requestPlayerInstall(app, 7L, 8L, 9);

        // The lookup finishes on another thread; a ZERO step only runs main-looper tasks that are
        // already due while polling.
        UpdateServer.await(() -> !shadowOf(app).getBroadcastIntents().isEmpty(), Duration.ZERO);
        Intent request = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("bravoro.sbrc.install.player", request.getAction());
        assertEquals("bravoro.sbrc.player", request.getStringExtra("packageName"));
        assertEquals(UpdateServer.base + "/player.apk", request.getStringExtra("url"));
        assertEquals(5, request.getIntExtra("version", 0));
        assertEquals("Player", request.getStringExtra("appName"));
        // The icon extra holds the raw bytes served at /icon.png.
        assertArrayEquals("icon".getBytes(), request.getByteArrayExtra("icon"));
        assertEquals(7L, request.getLongExtra("deviceIdHi", 0));
        assertEquals(8L, request.getLongExtra("deviceIdLo", 0));
        // 7, 8 and 9 come straight from the requestPlayerInstall arguments.
        assertEquals(9, request.getIntExtra("replyKey", 0));
    }
}
