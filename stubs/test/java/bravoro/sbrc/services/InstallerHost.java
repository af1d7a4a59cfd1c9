// Stand-in for the TV's own installer service that PhoneAppInstaller talks to: HTTP on
// 127.0.0.1:6095 (session check, APK upload) and the uninstall socket on port 6093. It holds one
// session, which the run sets and the phone's user reads off the TV: only that session passes the
// check and may upload. Like the system, it installs or removes the package (ShadowPackageManager)
// and broadcasts PACKAGE_ADDED / PACKAGE_REMOVED. An uploaded "APK" is the text
// "package=<name>;version=<code>[;activity=<class>]".
package bravoro.sbrc.services;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Every HTTP request gets status 200, with a data_status of 200 or 401 in the JSON body; an upload
 * with the right session whose query is not a session check is installed on a new thread after a
 * 200 ms pause. The uninstall socket reads a 42-byte header whose big-endian int at offset 34
 * gives the message length, then always answers 16 zero bytes. Package changes run on the main
 * looper while the calling thread waits on a latch. The ports are fixed, so stop one host before
 * constructing another.
 */
final class InstallerHost {
    private static final Pattern APK = Pattern.compile("package=([\\w.]+);version=(\\d+)(?:;activity=([\\w.]+))?");
    private static final Pattern SESSION = Pattern.compile("(?:^|&)session=([^&]*)");
    private static final Pattern UNINSTALL = Pattern.compile("\"args\":\\[-?\\d+,\"([\\w.]+)\"\\]");
    private final HttpServer http;
    private final ServerSocket uninstalls;
    volatile String session;

    InstallerHost(String session) throws IOException {
        this.session = session;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 6095), 0);
        http.createContext("/phoneAppInstallV2", this::handle);
        http.start();
        uninstalls = new ServerSocket(6093);
        Thread accept = new Thread(this::acceptUninstalls, "uninstall host");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() throws IOException {
        http.stop(0);
        uninstalls.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        Matcher given = SESSION.matcher(query);
        boolean valid = given.find() && given.group(1).equals(session);
        byte[] answer = ("{\"data_status\":" + (valid ? 200 : 401) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
        Matcher apk = APK.matcher(new String(body, StandardCharsets.ISO_8859_1));
        if (valid && !query.startsWith("query=checkSessionId") && apk.find()) {
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                onMain(() -> install(apk.group(1), Integer.parseInt(apk.group(2)), apk.group(3)));
            }).start();
        }
    }

    private void acceptUninstalls() {
        while (!uninstalls.isClosed()) {
            try (Socket peer = uninstalls.accept()) {
                DataInputStream in = new DataInputStream(peer.getInputStream());
                byte[] headers = new byte[42];
                in.readFully(headers);
                byte[] message = new byte[java.nio.ByteBuffer.wrap(headers, 34, 4).getInt()];
                in.readFully(message);
                Matcher uninstall = UNINSTALL.matcher(new String(message, StandardCharsets.UTF_8));
                if (uninstall.find()) {
                    String packageName = uninstall.group(1);
                    onMain(() -> {
                        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(packageName);
                        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                                Uri.fromParts("package", packageName, null)));
                    });
                }
                peer.getOutputStream().write(new byte[16]);
            } catch (IOException e) {
                // closed
            }
        }
    }

    static void install(String packageName, int version, String activity) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = version;
        if (activity != null) {
            ActivityInfo main = new ActivityInfo();
            main.packageName = packageName;
            main.name = activity;
            info.activities = new ActivityInfo[]{main};
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.fromParts("package", packageName, null)));
    }

    private static void onMain(Runnable change) {
        CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            change.run();
            done.countDown();
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
