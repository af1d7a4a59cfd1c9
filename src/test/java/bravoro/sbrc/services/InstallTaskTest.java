/*
 * Installs and uninstalls apps through a running SbrcService driven by a connected FakePhone, with
 * a local HTTP server that makes up an APK for any requested path. Results are read from the
 * installAppResult and asyncResult calls the service sends to the phone. The first test covers two
 * ways an install ends: through an InstallerHost session named by the text the phone supplies, or,
 * once that session is no longer valid and the phone cancels text entry, through an ACTION_VIEW
 * intent for the APK.
 */
package bravoro.sbrc.services;

import android.content.Intent;

import bravoro.sbrc.miniservices.ApkInstallTask;
import bravoro.sbrc.miniservices.FakePhone;
import bravoro.sbrc.miniservices.ShadowBaseServiceNative.Call;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallTaskTest {
    private SbrcService service;
    private FakePhone phone;
    private InstallerHost host;
    private HttpServer apks;
    /**
     * Root URL of the APK server, holding the port the system picked.
     */
    private String base;

    @Before
    public void setUp() throws IOException {
        service = Robolectric.buildService(SbrcService.class).create().get();
        phone = new FakePhone(service.binder, "Dave", 1080, 1920);
        phone.connect();
        // Port 0 lets the system choose a free port, which is read back into base below.
        apks = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        apks.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body names the package taken from the path: "/com.example.one.apk" loses the
            // leading slash and the four-character ".apk", giving
            // "package=com.example.one;version=1".
            byte[] apk = ("package=" + path.substring(1, path.length() - 4) + ";version=1").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        apks.start();
        base = "http://127.0.0.1:" + apks.getAddress().getPort();
    }

    @After
    public void tearDown() throws IOException {
        apks.stop(0);
        // Only the first test creates an InstallerHost, so host may still be null here.
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Waits for the final report of an install and returns its second argument as the status. The
     * final report is the installAppResult whose first argument is the reply key and whose fifth
     * is the byte 2; other reports for the same key are ignored. A one-element array carries the
     * value out of the lambda.
     */
    private int installStatus(int replyKey) {
        Object[] status = new Object[1];
        FakePhone.until(() -> {
            for (Call call : phone.sent("installAppResult")) {
                if (call.args[0].equals(replyKey) && call.args[4].equals((byte) 2)) {
                    status[0] = call.args[1];
                }
            }
            return status[0] != null;
        });
        return (Integer) status[0];
    }

    private boolean installed(String packageName) {
        return ApkInstallTask.isPackageAtLeastVersion(service.getPackageManager(), packageName, 1);
    }

    @Test
    public void installsThroughTheSessionThePhoneGivesElseThroughTheInstallIntent() throws Exception {
        host = new InstallerHost("s" + System.nanoTime());
        // The phone answers the service's text request with the host's session, so the install can
        // go through InstallerHost.
        phone.text = host.session;
        phone.installApp(10, "com.example.one", 1, base + "/com.example.one.apk", "One", null);
        assertEquals(0, installStatus(10));
        assertTrue(installed("com.example.one"));
        assertEquals(1, phone.sent("requestStartInputText").size());
        // A working session needs no install intent, so no activity is started.
        assertNull(shadowOf(service).getNextStartedActivity());

        File apk = File.createTempFile("self", ".apk");
        Files.write(apk.toPath(), "package=com.example.self".getBytes(StandardCharsets.UTF_8));
        // Calling InstallTask.install directly with this local file for com.example.self must
        // return false.
        assertFalse(InstallTask.install(service, apk.getPath(), "com.example.self", 1, null));

        // With the session renamed and the phone cancelling text entry, the service has no usable
        // session and falls back to the install intent.
        host.session = "expired";
        phone.text = null;
        phone.cancelText = true;
        phone.installApp(11, "com.example.two", 1, base + "/com.example.two.apk", "Two", null);
        assertEquals(0, installStatus(11));
        Intent view = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // The intent only hands the APK to the system installer, so the package is still absent
        // even though the status is 0.
        assertFalse(installed("com.example.two"));
    }

    @Test
    public void uninstallAnswers5WhenNoInstallerRemovesThePackage() {
        // host is null in this test, so no InstallerHost can remove the package, and the uninstall
        // must answer 5.
        InstallerHost.install("com.example.kept", 1, null);
        phone.uninstall(20, "com.example.kept");
        assertEquals(5, phone.await("asyncResult", 20).args[1]);
    }
}
