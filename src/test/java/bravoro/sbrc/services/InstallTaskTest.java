package bravoro.sbrc.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import bravoro.sbrc.miniservices.FakePhone;
import bravoro.sbrc.miniservices.ShadowBaseServiceNative.Call;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallTaskTest {
    private static final Pattern APK = Pattern.compile("package=([\\w.]+)");
    private SbrcService service;
    private FakePhone phone;
    private HttpServer helper;
    /** The session the TV's install helper accepts; the phone's user reads it off the TV. */
    private volatile String session = "s" + System.nanoTime();
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        service = Robolectric.buildService(SbrcService.class).create().get();
        phone = new FakePhone(service.binder, "Dave", 1080, 1920);
        phone.connect();
        helper = HttpServer.create(new InetSocketAddress("127.0.0.1", 6095), 0);
        helper.createContext("/", this::serve);
        helper.start();
    }

    @After
    public void tearDown() {
        helper.stop(0);
    }

    /** The TV's install helper; it also serves the APKs, whose bytes name their package. */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        Matcher apk = APK.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
        byte[] answer = new byte[0];
        String uploaded = null;
        if (path.endsWith(".apk")) {
            answer = ("package=" + path.substring(1, path.length() - 4)).getBytes(StandardCharsets.UTF_8);
        } else if (query.startsWith("query=checkSessionId")) {
            answer = ("{\"data_status\":" + (query.endsWith("session=" + session) ? 200 : 401) + "}").getBytes(StandardCharsets.UTF_8);
        } else if (query.equals("session=" + session) && apk.find()) {
            uploaded = apk.group(1);
            uploads.add(uploaded);
        }
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
        if (uploaded != null) {
            String packageName = uploaded;
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(() -> InstallerHost.install(packageName, 1, null));
            }).start();
        }
    }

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

    @Test
    public void installsThroughTheSessionThePhoneGivesElseThroughTheInstallIntent() throws Exception {
        phone.text = session;
        phone.installApp(10, "com.example.one", 1, "http://127.0.0.1:6095/com.example.one.apk", "One", null);
        assertEquals(0, installStatus(10));
        assertEquals(Arrays.asList("com.example.one"), uploads);
        assertEquals(1, phone.sent("requestStartInputText").size());
        assertNull(shadowOf(service).getNextStartedActivity());

        File apk = File.createTempFile("self", ".apk");
        Files.write(apk.toPath(), "package=com.example.self".getBytes(StandardCharsets.UTF_8));
        assertFalse(InstallTask.install(service, apk.getPath(), "com.example.self", 1, null));

        session = "expired";
        phone.text = null;
        phone.cancelText = true;
        phone.installApp(11, "com.example.two", 1, "http://127.0.0.1:6095/com.example.two.apk", "Two", null);
        assertEquals(0, installStatus(11));
        Intent view = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(Arrays.asList("com.example.one"), uploads);
    }

    @Test
    public void uninstallAnswers5WhenNoInstallerRemovesThePackage() {
        InstallerHost.install("com.example.kept", 1, null);
        phone.uninstall(20, "com.example.kept");
        assertEquals(5, phone.await("asyncResult", 20).args[1]);
    }
}
