/*
 * Exercises SbrcService end to end in Robolectric. FakePhone objects connect to its binder and
 * make requests. The tests then check the replies the service sends back, the native calls
 * recorded by ShadowBaseServiceNative, the views the install overlay adds, shared preferences and
 * started activities. One local HttpServer serves both the API base and the apps base, which are
 * set through system properties, and each test adds the contexts it needs. setUp resets the update
 * manager through its static reset method before a service is built, and attaches the overlay
 * listener before any phone acts so that no notification is missed.
 */
package bravoro.sbrc.services;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bravoro.sbrc.RemoteBinder;
import bravoro.sbrc.BaseEventHandler;
import bravoro.sbrc.ClientFactory;
import bravoro.sbrc.Identity;
import bravoro.sbrc.NavigationMode;
import bravoro.sbrc.SbrcClient;
import bravoro.sbrc.DeviceClient;
import bravoro.sbrc.client.AppInfo;
import bravoro.sbrc.client.MediaStatus;
import bravoro.sbrc.miniservices.FakePhone;
import bravoro.sbrc.miniservices.MiniService;
import bravoro.sbrc.miniservices.ShadowBaseServiceNative;
import bravoro.sbrc.miniservices.ShadowBaseServiceNative.Call;
import bravoro.sbrc.overlay.DrawableUtils;

import com.makeramen.roundedimageview.RoundedDrawable;
import bravoro.sbrc.update.UpdateManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SbrcServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private SbrcService service;
    private FakePhone phone;
    private HttpServer web;
    private String base;
    /**
     * Created only by tests that install or uninstall through a session; tearDown stops it when
     * set.
     */
    private InstallerHost host;
    /** Every view the install overlay added, in order. */
    private final List<View> shown = new CopyOnWriteArrayList<>();


    @Before
    public void setUp() throws Exception {
        // reset is private and static, so it is called by reflection with a null receiver. Running
        // it before the service is built keeps one test's update-check state out of the next.
        Method reset = UpdateManager.class.getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
        service = Robolectric.buildService(SbrcService.class).create().get();
        phone = new FakePhone(service.binder, "Alice", 1080, 1920);
        // Listening on the overlay container records each notification and download box as it
        // appears, so a test can still find views that have since been removed.
        service.packageMonitor.installOverlay.container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Port 0 picks a free port. Handlers are added per test, which HttpServer allows after
        // start, and a path with no context gets its default 404.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.start();
        base = "http://127.0.0.1:" + web.getAddress().getPort();
        // Both bases point at this server, so update checks, the app list and APK downloads all
        // reach the handlers registered here.
        System.setProperty("sbrc.api.base", base);
        System.setProperty("sbrc.apps.base", base);
    }

    @After
    public void tearDown() throws Exception {
        web.stop(0);
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Answers every request under path with status 200 and the given text as its body.
     */
    private void serve(String path, String body) {
        web.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /**
     * Resolves the string resource and reports whether any recorded overlay view shows exactly
     * that text.
     */
    private boolean overlayShows(int text) {
        return notification(context.getString(text)) != null;
    }

    /** The last notification the overlay showed with this text, or null. */
    private View notification(String text) {
        View found = null;
        for (View view : shown) {
            TextView info = view.findViewById(R.id.launchInfo);
            // Views without a launchInfo text, such as download boxes, never match.
            found = info != null && info.getText().toString().equals(text) ? view : found;
        }
        return found;
    }

    /**
     * Returns the final installAppResult for the reply key, the one whose fifth argument is the
     * byte 2, waiting until it has been sent.
     */
    private Call installDone(int replyKey) {
        Call[] done = new Call[1];
        FakePhone.until(() -> {
            for (Call call : phone.sent("installAppResult")) {
                if (call.args[0].equals(replyKey) && call.args[4].equals((byte) 2)) {
                    done[0] = call;
                }
            }
            return done[0] != null;
        });
        return done[0];
    }

    /**
     * A client session that tracks the phone's identity: it is set on connect and replaced on
     * every identity change, so tests can poll its nickname.
     */
    static final class Session extends DeviceClient {
        Identity identity;

        @Override
        public void onClientConnected(Identity identity) {
            this.identity = identity;
        }

        @Override
        public void onIdentityChanged(Identity oldIdentity, Identity newIdentity) {
            identity = newIdentity;
        }
    }

    /** A TV app of this process binds the service and keeps a session per phone. */
    private SbrcClient bindTvApp(Activity app) {
        // Robolectric's bindService for this component returns the service's own binder wrapped in
        // RemoteBinder, so the client talks to the same service instance the phones use.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, SbrcService.class), new RemoteBinder(service.onBind(null)));
        SbrcClient client = SbrcClient.connect(app, new ClientFactory() {
            @Override
            public DeviceClient newClient() {
                return new Session();
            }
        });
        // The client registers its listener asynchronously; waiting for it keeps the later session
        // checks from racing the registration.
        FakePhone.until(() -> service.binder.getListener() != null);
        return client;
    }

    /**
     * A 4×4 PNG filled with one ARGB color; tests later read a pixel back to tell which image was
     * shown.
     */
    static byte[] png(int color) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void phoneConnectsChangesIdentityAndDisconnects() {
        phone.avatar = png(0xff00ff00);
        phone.connect();

        // Clients are looked up by the two 64-bit halves of the phone's UUID.
        MiniService pad = service.binder.getClient(phone.id.getMostSignificantBits(), phone.id.getLeastSignificantBits());
        assertNotNull(pad);
        assertEquals(NavigationMode.kArrowKeys.value, ShadowBaseServiceNative.last("setUserInterfaceMode").args[0]);
        // The avatar becomes a bitmap only after connect, so the test waits for it before reading
        // a pixel.
        FakePhone.until(() -> pad.bitmap != null);
        assertEquals(0xff00ff00, pad.bitmap.getPixel(1, 1));

        SbrcClient app = bindTvApp(Robolectric.buildActivity(Activity.class).setup().get());
        FakePhone.until(() -> app.getSession(phone.id) != null);

        UUID bob = UUID.randomUUID();
        phone.changeIdentity(bob, "Bob");
        // The service's identity changes at once, while the bound app's session learns the new
        // nickname asynchronously.
        assertEquals("Bob", service.binder.getIdentity(phone.id).nickname);
        FakePhone.until(() -> "Bob".equals(((Session) app.getSession(phone.id)).identity.nickname));

        phone.disconnect(0);
        // Disconnecting removes the identity from the service immediately, and from the app's
        // session soon after.
        assertNull(service.binder.getIdentity(phone.id));
        FakePhone.until(() -> app.getSession(phone.id) == null);
    }

    @Test
    public void renameIsStoredAndPublished() {
        phone.connect();
        phone.setName("Living room");

        // The rename is both persisted and published through the binder's own native handle.
        assertEquals("Living room", context.getSharedPreferences("bravoro.sbrc.services", 0).getString("server_name", null));
        Call publish = ShadowBaseServiceNative.last("publish");
        assertEquals(service.binder.nativeHandle, publish.handle);
        assertEquals("Living room", publish.args[0]);
    }

    /**
     * Registers com.example.game at version 7 with one activity, plus a launcher ResolveInfo
     * labelled Game, so a MAIN/LAUNCHER query lists it as an app.
     */
    private ComponentName installGame() {
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = game.getPackageName();
        info.versionCode = 7;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = game.getPackageName();
        activity.name = game.getClassName();
        info.activities = new ActivityInfo[]{activity};
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.nonLocalizedLabel = "Game";
        launcher.activityInfo = info.activities[0];
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        return game;
    }

    @Test
    public void listsLauncherAppsAndSizesTheirIcons() {
        ComponentName game = installGame();
        shadowOf(context.getPackageManager()).setApplicationIcon(game.getPackageName(),
                new BitmapDrawable(context.getResources(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        phone.connect();

        phone.listApps(30);
        AppInfo[] apps = (AppInfo[]) phone.await("listAppsResult", 30).args[1];
        // listed stays null if the game is missing from the list, and the assertions below then
        // fail.
        AppInfo listed = null;
        for (AppInfo app : apps) {
            listed = game.getPackageName().equals(app.packageName) ? app : listed;
        }
        assertEquals("Game", listed.name);
        assertEquals(7, listed.version);

        phone.getAppIcon(31, listed.launchAction, (short) 48);
        byte[] icon = (byte[]) phone.await("getAppIconResult", 31).args[1];
        // The 10×10 icon comes back 48 pixels wide, the size the phone asked for.
        assertEquals(48, BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth());
    }

    @Test
    public void startsAnAppByItsLaunchAction() {
        ComponentName game = installGame();
        phone.connect();

        // flattenToString gives "com.example.game/com.example.game.Main", the launch action the
        // service resolves to the activity.
        phone.startApp(40, game.flattenToString());
        assertEquals(0, phone.await("asyncResult", 40).args[1]);
        assertEquals(game, shadowOf(context).getNextStartedActivity().getComponent());
        // A successful start also shows the launching notification in the overlay.
        assertTrue(overlayShows(R.string.launching));
    }

    /** The icon at the middle of a notification: a RoundedImageView keeps its bitmap as the source of its drawable. */
    private static int iconColor(View view) {
        Drawable drawable = ((ImageView) view.findViewById(R.id.appIcon)).getDrawable();
        Bitmap icon = drawable instanceof RoundedDrawable ? ((RoundedDrawable) drawable).getSourceBitmap() : DrawableUtils.toBitmap(drawable);
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    /** The overlay's latest download box, with its progress bar. */
    private View downloadBox() {
        View box = null;
        for (View view : shown) {
            box = view.findViewById(R.id.installProgressBar) != null ? view : box;
        }
        return box;
    }

    /** Hands the install overlay a message as the service does: 9 download started, 11 progress. */
    private void toOverlay(int what, Integer iconColor, String packageName) {
        // A null color sends the message with no bitmap, as for a download without an icon.
        byte[] icon = iconColor == null ? null : png(iconColor);
        Message message = service.packageMonitor.installOverlay.obtainMessage(what,
                icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length));
        Bundle data = new Bundle();
        data.putString("packageName", packageName);
        data.putBoolean("hasCompleted", true);
        message.setData(data);
        // handleMessage is called directly, so the overlay updates synchronously without running a
        // looper.
        service.packageMonitor.installOverlay.handleMessage(message);
    }

    @Test
    public void downloadBoxShowsTheIconOfTheOldestDownloadOfEachBatch() {
        // In the first batch the red start comes before the green one, yet after the progress
        // message the box must show green.
        toOverlay(9, 0xffff0000, "com.example.first");
        toOverlay(9, 0xff00ff00, "com.example.second");
        toOverlay(11, null, null);
        assertEquals(0xff00ff00, iconColor(downloadBox()));
        toOverlay(11, null, null);

        // The second batch begins with a download that has no icon; the box then shows the blue
        // icon of the next start.
        toOverlay(9, null, "com.example.plain");
        toOverlay(9, 0xff0000ff, "com.example.blue");
        toOverlay(11, null, null);
        assertEquals(0xff0000ff, iconColor(downloadBox()));
    }

    /**
     * Asks for a package's status and reads the last appUpdate1 naming it, without waiting, so the
     * reply must already have been sent. Its first argument is the status: in these tests 1 for an
     * installed package, 3 for an absent one and 4 while a download runs.
     */
    private int status(String packageName) {
        phone.requestAppStatus(packageName);
        Call answer = null;
        for (Call call : phone.sent("appUpdate1")) {
            answer = packageName.equals(call.args[1]) ? call : answer;
        }
        return (Integer) answer.args[0];
    }

    @Test
    public void installsAnAppFromAUrlWhenRefusedAndFailedRequestsLeftNoTrace() throws Exception {
        // The phone supplies this session as its text, so APK installs can go through the
        // InstallerHost.
        host = new InstallerHost("4711");
        phone.text = host.session;
        serve("/new.apk", "package=com.example.fresh;version=3");
        installGame();
        phone.connect();

        // The game is already installed at version 7, so a request for version 7 is refused with
        // 1200.
        phone.installApp(51, "com.example.game", 7, base + "/new.apk", "Game", png(0xffff0000));
        assertEquals(1200, phone.await("asyncResult", 51).args[1]);
        // A download URL that is not a URL is refused at once with 13.
        phone.installApp(52, "com.example.other", 1, "no url", "Other", png(0xffff0000));
        assertEquals(13, phone.await("asyncResult", 52).args[1]);
        // gone.apk has no handler, so the server answers 404 and the final status is 6.
        phone.installApp(53, "com.example.gone", 1, base + "/gone.apk", "Gone", png(0xffff0000));
        assertEquals(6, installDone(53).args[1]);
        assertEquals(1, status("com.example.game"));
        assertEquals(3, status("com.example.other"));
        assertEquals(3, status("com.example.gone"));
        // None of the refused or failed requests may stay pending or show a download success.
        assertTrue(service.pendingInstalls.isEmpty());
        assertFalse(overlayShows(R.string.download_success));

        phone.installApp(50, "com.example.fresh", 3, base + "/new.apk", "Fresh", png(0xff00ff00));
        assertEquals(0, installDone(50).args[1]);
        // The first installAppResult for this key carries the byte 0 in its fifth argument, ahead
        // of the final report with 2.
        assertEquals((byte) 0, phone.sent("installAppResult").stream().filter(call -> call.args[0].equals(50)).findFirst().get().args[4]);
        assertEquals(3, context.getPackageManager().getPackageInfo("com.example.fresh", 0).versionCode);
        assertEquals(0xff00ff00, iconColor(downloadBox()));
        String success = context.getString(R.string.download_success);
        // The success notification and the finish-install notice appear after the install
        // completes, so the test polls for both.
        FakePhone.until(() -> notification(success) != null && overlayShows(R.string.finish_install));
        assertEquals(0xff00ff00, iconColor(notification(success)));
        // The first appUpdate recorded carries 4, and the latest one must eventually carry 1.
        assertEquals(4, ShadowBaseServiceNative.calls("appUpdate").get(0).args[0]);
        FakePhone.until(() -> ShadowBaseServiceNative.last("appUpdate").args[0].equals(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void greetsAPhoneWithItsAvatarAndChecksForUpdatesFromTheSecondConnectionOn() {
        AtomicBoolean checked = new AtomicBoolean();
        // The store endpoint answers 404; only the fact that it was asked matters.
        web.createContext("/store/apps", exchange -> {
            checked.set(true);
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        FakePhone alexander = new FakePhone(service.binder, "Alexander", 1080, 1920);
        alexander.avatar = png(0xff0000ff);
        alexander.connect();
        // The nickname Alexander is cut to its first five characters plus an ellipsis, and the
        // connected text follows on a new line.
        String greeting = "Alexa\u2026\n" + context.getString(R.string.connected);
        FakePhone.until(() -> notification(greeting) != null);
        assertEquals(0xff0000ff, iconColor(notification(greeting)));
        SharedPreferences prefs = context.getSharedPreferences("bravoro.sbrc.services", 0);
        // After the first connection the login state is preparings and no update-check time has
        // been stored.
        assertEquals("preparings", prefs.getString("login_state", null));
        assertFalse(prefs.contains("check_update_time_v2.0"));

        phone.avatar = png(0xff00ff00);
        phone.connect();
        // The second phone's connection is what sends the update request.
        FakePhone.until(checked::get);
    }

    @Test
    public void uninstallsAnAppAndAnswers1201WhenItIsNotInstalled() throws Exception {
        host = new InstallerHost("4711");
        // The package exists before the phone connects, and with a session host present the first
        // uninstall succeeds.
        InstallerHost.install("com.example.old", 1, null);
        phone.connect();

        phone.uninstall(60, "com.example.old");
        assertEquals(0, phone.await("asyncResult", 60).args[1]);
        FakePhone.until(() -> overlayShows(R.string.uninstall_finished));
        phone.uninstall(61, "com.example.old");
        // A second uninstall of the same package finds it gone and answers 1201.
        assertEquals(1201, phone.await("asyncResult", 61).args[1]);
    }

    @Test
    public void appStatusIsPendingInstalledOrAbsentAndAnInstallCanBeCancelled() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Streams zero-filled 512-byte chunks every 20 ms until released, so the download never
        // finishes on its own. A length of 0 makes HttpServer use chunked encoding.
        web.createContext("/slow.apk", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            try {
                while (!release.await(20, TimeUnit.MILLISECONDS)) {
                    out.write(new byte[512]);
                    out.flush();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        installGame();
        phone.connect();

        phone.installApp(70, "com.example.slow", 1, base + "/slow.apk", "Slow", null);
        // Waiting for the first report makes sure the download has started before its status is
        // asked.
        phone.await("installAppResult", 70);
        phone.requestAppStatus("com.example.slow");
        assertEquals("com.example.slow", phone.await("appUpdate1", 4).args[1]);
        // The second install fetches the same slow file; its appUpdate shows that the service has
        // taken it.
        phone.installApp(73, "com.example.later", 1, base + "/slow.apk", "Later", null);
        FakePhone.until(() -> ShadowBaseServiceNative.last("appUpdate").args[1].equals("com.example.later"));
        phone.cancelInstall(74, "com.example.later");
        assertEquals(0, phone.await("asyncResult", 74).args[1]);
        FakePhone.until(() -> overlayShows(R.string.download_cancelled));
        // Cancelling the later download leaves the box of the running one in place.
        assertNotNull(service.packageMonitor.installOverlay.container.findViewById(R.id.installProgressBar));

        phone.cancelInstall(71, "com.example.slow");
        assertEquals(0, phone.await("asyncResult", 71).args[1]);
        // Cancelling the running download ends it with final status 4, and a second cancel finds
        // nothing to cancel and answers 1202.
        assertEquals(4, installDone(70).args[1]);
        phone.cancelInstall(72, "com.example.slow");
        assertEquals(1202, phone.await("asyncResult", 72).args[1]);
        // Releasing the latch lets the server handler finish and close its exchange.
        release.countDown();
        phone.requestAppStatus("com.example.slow");
        // After the cancel the package counts as absent (3), while the game from installGame still
        // reports 1.
        assertEquals("com.example.slow", phone.await("appUpdate1", 3).args[1]);
        phone.requestAppStatus("com.example.game");
        assertEquals("com.example.game", phone.await("appUpdate1", 1).args[1]);
    }

    @Test
    public void screenshotComesFromTheBoundTvAppElseFromTheScreen() throws Exception {
        phone.connect();
        phone.screenshot(80);
        byte[] screen = (byte[]) phone.await("screenshotResult", 80).args[1];
        // With no TV app bound, the screenshot comes from the screen, which is 32 pixels wide
        // here.
        assertEquals(32, BitmapFactory.decodeByteArray(screen, 0, screen.length).getWidth());

        ActivityController<Activity> created = Robolectric.buildActivity(Activity.class).create();
        Activity tvApp = created.get();
        SbrcClient app = bindTvApp(tvApp);
        // The client's listener is private, so it is read by reflection and registered with the
        // service through getIdentities, as another process would do.
        Field listener = SbrcClient.class.getDeclaredField("listener");
        listener.setAccessible(true);
        service.binder.getIdentities(BaseEventHandler.asInterface(new RemoteBinder((IBinder) listener.get(app))));
        // The activity is created but not yet shown, so the service still falls back to the
        // screen.
        phone.screenshot(82);
        byte[] undrawn = (byte[]) phone.await("screenshotResult", 82).args[1];
        assertEquals(32, BitmapFactory.decodeByteArray(undrawn, 0, undrawn.length).getWidth());
        // Once the activity is started, resumed and visible, the screenshot matches the width of
        // its decor view.
        created.start().resume().visible();
        phone.screenshot(81);
        byte[] own = (byte[]) phone.await("screenshotResult", 81).args[1];
        assertEquals(tvApp.getWindow().getDecorView().getWidth(), BitmapFactory.decodeByteArray(own, 0, own.length).getWidth());
    }

    @Test
    public void playsAUrlAfterInstallingAMissingPlayer() throws Exception {
        host = new InstallerHost("4711");
        phone.text = host.session;
        serve("/apps", "[{\"packageId\":\"bravoro.sbrc.player\",\"versionCode\":2,\"appName\":\"Player\",\"downloadUrl\":\""
                + base + "/player.apk\"}]");
        serve("/player.apk", "package=bravoro.sbrc.player;version=2;activity=bravoro.sbrc.player.VideoActivity");
        // With activity checks on, Robolectric fails to start an activity that no installed
        // package declares, so the player launch works only after the install.
        shadowOf(context).checkActivities(true);
        phone.connect();

        phone.media(90, "http://media.example/film.mp4");
        // The player is missing, so the first media request answers 1600 and installs it from the
        // app list; the same reply key then gets the install's final status 0.
        assertEquals(1600, phone.await("asyncResult", 90).args[1]);
        assertEquals(0, installDone(90).args[1]);
        Intent[] play = new Intent[1];
        FakePhone.until(() -> (play[0] = shadowOf(context).getNextStartedActivity()) != null);
        // After the install, the player's VideoActivity starts with the media URL as its url
        // extra.
        assertEquals("bravoro.sbrc.player.VideoActivity", play[0].getComponent().getClassName());
        assertEquals("http://media.example/film.mp4", play[0].getStringExtra("url"));

        phone.media(91, "http://media.example/film.mp4");
        // With the player present, a second request answers 0 at once.
        assertEquals(0, phone.await("asyncResult", 91).args[1]);
        // The player's status broadcast is routed back to the phone by the two device id halves
        // and the reply key, and arrives as a mediaResult carrying the status byte.
        context.sendBroadcast(new Intent("bravoro.sbrc.player.status").putExtra("replyKey", 91)
                .putExtra("deviceIdHi", phone.id.getMostSignificantBits())
                .putExtra("deviceIdLo", phone.id.getLeastSignificantBits())
                .putExtra("status", (byte) MediaStatus.kPlaying.ordinal()));
        assertEquals((byte) MediaStatus.kPlaying.ordinal(), phone.await("mediaResult", 91).args[1]);
        // A broadcast carrying an error instead arrives as an asyncResult with that error for its
        // reply key.
        context.sendBroadcast(new Intent("bravoro.sbrc.player.status").putExtra("replyKey", 92).putExtra("error", 1601)
                .putExtra("deviceIdHi", phone.id.getMostSignificantBits())
                .putExtra("deviceIdLo", phone.id.getLeastSignificantBits()));
        assertEquals(1601, phone.await("asyncResult", 92).args[1]);
    }

    @Test
    public void networkUpKeepsOneServerLoopAndChecksForUpdates() {
        AtomicBoolean checked = new AtomicBoolean();
        web.createContext("/store/apps", exchange -> {
            checked.set(true);
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // Creating the service starts the native server once; the test waits for that call before
        // changing the network.
        FakePhone.until(() -> ShadowBaseServiceNative.calls("start").size() == 1);
        shadowOf((ConnectivityManager) context.getSystemService(ConnectivityManager.class)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Each connectivity broadcast reconfigures the network, and together they trigger an
        // update check, but the native start must not run again.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        FakePhone.until(() -> ShadowBaseServiceNative.calls("notifyNetworkReconfigured").size() == 2 && checked.get());
        assertEquals(1, ShadowBaseServiceNative.calls("start").size());
        assertEquals(service.binder.nativeHandle, ShadowBaseServiceNative.last("notifyNetworkReconfigured").handle);
    }
}
