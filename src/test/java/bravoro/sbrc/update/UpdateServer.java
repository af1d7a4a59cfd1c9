/*
 * Runs an in-process HTTP server on loopback. It records every request path and answers from the
 * routes map, or with 404 when a path has no route. start creates the server once per JVM on a
 * free port and points the sbrc.api.base and sbrc.apps.base properties at it. It then resets the
 * routes to an empty store and a version 212 self update, which tests override afterwards.
 * startService resets UpdateManager before creating SbrcService, and await polls a condition while
 * advancing the main looper.
 */
package bravoro.sbrc.update;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import bravoro.sbrc.services.SbrcService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The vendor's update hosts on loopback, and a fresh service for the update manager. */
public final class UpdateServer {
    /**
     * Keyed by request path without query; ConcurrentHashMap because handler threads read it while
     * tests write it.
     */
    public static final Map<String, byte[]> routes = new ConcurrentHashMap<>();
    /**
     * Every path requested, in arrival order, cleared by each start.
     */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    public static String base;
    /** Requests for /hold.apk wait until this is counted down. */
    public static volatile CountDownLatch hold = new CountDownLatch(0);
    private static HttpServer server;

    /** Starts the server once, points the hosts at it and serves an empty store and no newer version. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            // Port 0 lets the OS pick a free port; a backlog of 0 takes the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                requests.add(exchange.getRequestURI().getPath());
                if (exchange.getRequestURI().getPath().equals("/hold.apk")) {
                    try {
                        // Blocks this handler thread, so a test can keep a download in flight; the
                        // default latch of count 0 never waits.
                        hold.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                byte[] body = routes.get(exchange.getRequestURI().getPath());
                // A length of -1 sends no body for a 404; otherwise the exact body length is
                // declared.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (body != null) {
                        out.write(body);
                    }
                }
            });
            // A cached pool keeps a blocked /hold.apk request from stalling other requests.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        // Set on every call, not only the first, so each test sees the loopback base.
        System.setProperty("sbrc.api.base", base);
        System.setProperty("sbrc.apps.base", base);
        // Clearing drops routes from earlier tests, so a test must add its routes after calling
        // start.
        routes.clear();
        requests.clear();
        route("/store/apps", "[]");
        // The default self update is version code 212 with sha1 "0", and tests override it with
        // newer versions.
        route("/remote-tv/version.json", "{\"common\":{\"version\":\"2.1.2\",\"versionCode\":212,\"downloadUrl\":\""
                + base + "/sbrc.apk\",\"sha1\":\"0\",\"changelog\":{\"en\":\"-\"}}}");
    }

    public static void route(String path, String body) {
        routes.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Creates the service, which binds a new update manager. */
    public static SbrcService startService() {
        // Resetting first keeps a previous test's manager and its state from carrying over.
        UpdateManager.reset();
        return Robolectric.buildService(SbrcService.class).create().get();
    }

    /** Runs the main looper until the condition holds, for up to 20 s. */
    public static void await(BooleanSupplier condition, Duration step) throws InterruptedException {
        // 200 tries of 100 ms sleep give the 20 s limit.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 200) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
            // idleFor runs main-looper tasks due within step; a ZERO step runs only those already
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }
}
