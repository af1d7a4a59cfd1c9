/*
 * Runs the TV service under Robolectric with a FakePhone attached and checks the binder contract
 * between TV apps and the service. setUp builds the service, casts its binder to
 * BaseServiceNative, wraps it in a direct SbrcServiceProxy and connects one phone, keeping its id
 * as the two longs the per-device calls take. Tests either call that proxy or bind an app through
 * bindApp, which hands SbrcClient a RemoteBinder so every call is parcelled. Results are read from
 * the native calls ShadowBaseServiceNative records, from what FakePhone was sent, and from the
 * static Session.events list.
 */
package bravoro.sbrc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import bravoro.sbrc.gesture.Pan;
import bravoro.sbrc.gesture.Swipe;
import bravoro.sbrc.gesture.Tap;
import bravoro.sbrc.gesture.TouchPhase;
import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.FakePhone;
import bravoro.sbrc.miniservices.ShadowBaseServiceNative;
import bravoro.sbrc.services.SbrcService;
import bravoro.sbrc.ui.menu.ResolutionIds;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BinderContractTest {
    private SbrcService service;
    private BaseServiceNative tv;
    private ISbrcService proxy;
    private FakePhone phone;
    private long msb;
    private long lsb;
    /** The layout resubscribe gives the phones. */
    private static final List<Object> DEFAULT_MODE = Arrays.asList(NavigationMode.kArrowKeys.value, NavigationMode.kStandard.value,
            NavigationMode.kStandard.value, NavigationMode.kStandard.value, (byte) 1, (byte) 1, false);


    /** An app's session for one phone; it records what reaches it. */
    static final class Session extends DeviceClient {
        /**
         * Static, so every Session the factory creates writes to one list; setUp must clear it
         * because it outlives each test. The copy-on-write list lets entries be added while the
         * test reads or polls it.
         */
        static final List<Object> events = new CopyOnWriteArrayList<>();

        @Override
        public void onClientConnected(Identity identity) {
            // A new connection is logged only by its nickname, so the first phone appears as its
            // name.
            events.add(identity.nickname);
        }

        @Override
        public void onClientDisconnected(Identity identity, SessionEvent event) {
            events.add(event);
        }

        @Override
        public void onIdentityChanged(Identity oldIdentity, Identity newIdentity) {
            events.add(newIdentity.nickname);
        }

        @Override
        public void onTap(Tap tap) {
            // These formats are what phoneEventsReachTheAppSession compares, e.g. a tap at 3,4 is
            // logged as "tap 3,4".
            events.add("tap " + tap.x + "," + tap.y);
        }

        @Override
        public void onPan(Pan pan) {
            // absX prints with a decimal point, so a pan at 10 reads "pan 10.0 kMove".
            events.add("pan " + pan.absX + " " + pan.state);
        }

        @Override
        public void onSwipe(Swipe swipe) {
            events.add("swipe " + swipe.dx + " " + swipe.state);
        }

        @Override
        public void onModeChanged(UUID uuid, UserInterfaceMode mode) {
            // Only the first button is logged, so an enabled joystick layout reads "mode kJoystick
            // true".
            events.add("mode " + mode.buttons[0] + " " + mode.enabled);
        }
    }

    @Before
    public void setUp() {
        Session.events.clear();
        service = Robolectric.buildService(SbrcService.class).create().get();
        // The bound binder is the native service object itself, so tests can reach its handler and
        // listener directly.
        tv = (BaseServiceNative) service.onBind(null);
        proxy = new SbrcServiceProxy(tv);
        // Nickname, 1080x1920 screen, features JSON, version 7 and platform 2 are the values
        // appTunesGesturesAndReadsThePhone reads back.
        phone = new FakePhone(tv, "Alice", 1080, 1920, "{\"screenInches\":5.5}", 7, 2);
        phone.connect();
        // The per-device calls take the phone's UUID as its two halves.
        msb = phone.id.getMostSignificantBits();
        lsb = phone.id.getLeastSignificantBits();
    }

    /** A TV app binds the service as SbrcClient does in another process. */
    private SbrcClient bindApp() {
        return bindApp(new ClientFactory() {
            @Override
            public DeviceClient newClient() {
                return new Session();
            }
        });
    }

    private SbrcClient bindApp(ClientFactory factory) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Binding SbrcService now yields a RemoteBinder around tv; it has no local interface, so
        // SbrcClient must use the parcelling SbrcServiceProxy, which the first test asserts.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, SbrcService.class), new RemoteBinder(tv));
        SbrcClient app = SbrcClient.connect(activity, factory);
        // Returns only once the client holds a session for the phone, so callers can assert on its
        // events right away.
        FakePhone.until(() -> app.getSession(phone.id) != null);
        return app;
    }

    private static List<Object> args(String nativeCall) {
        // Last matching native call made on the TV side.
        return Arrays.asList(ShadowBaseServiceNative.last(nativeCall).args);
    }

    private List<Object> sent(String nativeCall) {
        List<ShadowBaseServiceNative.Call> calls = phone.sent(nativeCall);
        // Last message of that name that FakePhone received.
        return Arrays.asList(calls.get(calls.size() - 1).args);
    }

    @Test
    public void appGetsPhonesAndSavesAndRestoresItsState() throws RemoteException {
        SbrcClient app = bindApp();
        assertTrue(app.service instanceof SbrcServiceProxy);
        // The phone already connected is reported to the new session once, by nickname.
        assertEquals(Arrays.asList("Alice"), Session.events);

        int[] ids = {5};
        // With nothing saved, restoreState returns no identities and overwrites the 5 passed in
        // with the count 0.
        assertEquals(0, app.service.restoreState(app.listener, ids).length);
        assertEquals(0, ids[0]);

        app.service.setRightMenu(RightMenu.SIMPLE_MENU);
        app.service.setUserInterfaceMode(NavigationMode.kJoystick.value, (byte) 0, (byte) 0, NavigationMode.kArrowKeys.value, (byte) 0, (byte) 1, true);
        app.showInterface(phone.id, new UserInterfaceMode(new NavigationMode[]{NavigationMode.kJoystickGamepad}, 2, 2, false));
        UUID gone = UUID.randomUUID();
        // A layout for an id with no phone behind it is still passed to the native layer under
        // that id.
        app.showInterface(gone, new UserInterfaceMode(new NavigationMode[]{NavigationMode.kJoystickGamepad}, 2, 2, true));
        assertEquals(gone, ShadowBaseServiceNative.last("setUserInterfaceMode1").device);
        // Saving detaches the app: the right menu goes back to none and the phone to DEFAULT_MODE.
        app.service.saveState(app.listener);
        assertSame(RightMenu.none(), tv.getHandler().getRightMenu());
        assertEquals(DEFAULT_MODE, ShadowBaseServiceNative.modeOf(phone));

        // Restoring returns the phone's identity and writes the count 1 into ids; the menu comes
        // back as kind 4, and the phone gets the showInterface layout (2,0,0,0,2,2,false), not the
        // app-wide joystick layout.
        Identity[] restored = app.service.restoreState(app.listener, ids);
        assertEquals(phone.id, restored[0].deviceId);
        assertEquals(1, ids[0]);
        assertEquals(4, tv.getHandler().getRightMenu().kind);
        assertEquals(Arrays.asList((byte) 2, (byte) 0, (byte) 0, (byte) 0, (byte) 2, (byte) 2, false), ShadowBaseServiceNative.modeOf(phone));
    }

    @Test
    public void appRebindsOnEachUpdateOfTheServicePackage() {
        SbrcClient app = bindApp();
        for (int update = 0; update < 2; update++) {
            ISbrcService bound = app.service;
            // A PACKAGE_ADDED broadcast for the service package makes the client rebind; the loop
            // checks that a second update also yields a new service object.
            app.context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "bravoro.sbrc.services", null)));
            FakePhone.until(() -> app.service != null && app.service != bound);
        }
    }

    /** A TV app in process pid whose sessions note its name on each tap. */
    private SbrcClient bindApp(int pid, String name, List<Object> taps) {
        // The app is bound while this pid is the calling pid, so foreground can later pick it by
        // the same pid.
        ShadowBinder.setCallingPid(pid);
        return bindApp(new ClientFactory() {
            @Override
            public DeviceClient newClient() {
                return new DeviceClient() {
                    @Override
                    public void onTap(Tap tap) {
                        taps.add(name);
                    }
                };
            }
        });
    }

    private void foreground(SbrcClient app, int pid) {
        // Makes pid the only running process and marks it foreground; the wait ends once the
        // service has switched its listener to that app's.
        RunningAppProcessInfo process = new RunningAppProcessInfo("app" + pid, pid, null);
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        FakePhone.until(() -> tv.getListener() == app.listener);
    }

    @Test
    public void phonesGoToTheTvAppInTheForegroundWithItsLayout() throws RemoteException {
        FakePhone bob = new FakePhone(tv, "Bob", 720, 1280);
        bob.connect();
        List<Object> taps = new CopyOnWriteArrayList<>();
        SbrcClient a = bindApp(4001, "A", taps);
        SbrcClient b = bindApp(4002, "B", taps);

        foreground(a, 4001);
        // The first app brought forward gives the phones DEFAULT_MODE before it has set any
        // layout.
        assertEquals(DEFAULT_MODE, ShadowBaseServiceNative.modeOf(phone));
        a.service.setUserInterfaceMode(NavigationMode.kJoystick.value, (byte) 0, (byte) 0, NavigationMode.kArrowKeys.value, (byte) 0, (byte) 1, true);
        a.service.setRightMenu(RightMenu.SIMPLE_MENU);
        // This tap goes to A, the foreground app, and adds "A" to taps.
        bob.tap(1, 1);
        foreground(b, 4002);
        phone.tap(2, 2);
        List<Object> standard = Arrays.asList((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, false);
        // B set no layout, so both phones get the all-standard layout (0,0,0,0,1,1,false) and no
        // right menu, not A's settings.
        assertEquals(standard, ShadowBaseServiceNative.modeOf(phone));
        assertEquals(standard, ShadowBaseServiceNative.modeOf(bob));
        assertSame(RightMenu.none(), tv.getHandler().getRightMenu());

        foreground(a, 4001);
        // Back in front, A gets bob's tap, and its joystick layout (1,0,0,3,0,1,true) and menu of
        // kind 4 are applied again; taps thus read A, B, A.
        bob.tap(3, 3);
        assertEquals(Arrays.asList("A", "B", "A"), taps);
        List<Object> joystick = Arrays.asList((byte) 1, (byte) 0, (byte) 0, (byte) 3, (byte) 0, (byte) 1, true);
        assertEquals(joystick, ShadowBaseServiceNative.modeOf(phone));
        assertEquals(joystick, ShadowBaseServiceNative.modeOf(bob));
        assertEquals(4, tv.getHandler().getRightMenu().kind);
    }

    @Test
    public void appTunesGesturesAndReadsThePhone() throws RemoteException {
        proxy.enableMultipleTapDelay(true);
        proxy.setLongPressDuration(700);
        proxy.setSwipeDistance(30);
        proxy.enableMultipleTapDelayForDevice(msb, lsb, true);
        proxy.setLongPressDurationForDevice(msb, lsb, 900);
        proxy.setSwipeDistanceForDevice(msb, lsb, 40);
        proxy.subscribe(0x05, ProtocolConstants.PRIORITY_DEFAULT - 1);
        proxy.subscribeForDevice(msb, lsb, 0x0D, ProtocolConstants.PRIORITY_PASSIVE - 1);
        proxy.vibrate();
        proxy.vibrateForDevice(msb, lsb);
        proxy.disconnect(msb, lsb);

        assertEquals(Arrays.asList(true), args("enableMultipleTapDelay"));
        // The int 700 reaches the native call as the long 700L.
        assertEquals(Arrays.asList(700L), args("setLongPressDuration"));
        assertEquals(Arrays.asList(30), args("setSwipeDistance"));
        // Per-device settings are not native calls on the TV; they are messages to the phone,
        // named with a 1 appended.
        assertEquals(Arrays.asList(true), sent("enableMultipleTapDelay1"));
        assertEquals(Arrays.asList(900L), sent("setLongPressDuration1"));
        assertEquals(Arrays.asList(40), sent("setSwipeDistance1"));
        assertEquals(Arrays.asList(0x0D, ProtocolConstants.PRIORITY_DEFAULT - 1), args("subscribe"));
        assertEquals(Arrays.asList(0x05, ProtocolConstants.PRIORITY_PASSIVE - 1), sent("subscribe1"));
        // One vibrate call goes to the TV side and one vibrate1 to the phone; disconnect(msb, lsb)
        // sends the phone a disconnect.
        assertEquals(1, ShadowBaseServiceNative.calls("vibrate").size());
        assertEquals(1, phone.sent("vibrate1").size());
        assertEquals(1, phone.sent("disconnect").size());

        // Version 7 and platform 2 are the values given to the FakePhone constructor.
        assertEquals(7, proxy.getVersion(msb, lsb));
        assertEquals(2, proxy.getPlatform(msb, lsb));
        // Width sits in the high 16 bits and height in the low ones: 1080 << 16 | 1920 = 70780800.
        assertEquals(1080 << 16 | 1920, proxy.getScreenSize(msb, lsb));
        assertEquals("{\"screenInches\":5.5}", proxy.getFeatures(msb, lsb));
    }

    @Test
    public void appSetsTheControllerLayout() throws RemoteException {
        proxy.setUserInterfaceMode(NavigationMode.kJoystick.value, (byte) 0, (byte) 0, NavigationMode.kArrowKeys.value, (byte) 0, (byte) 1, true);
        // kJoystick and kArrowKeys arrive as the bytes 1 and 3; the other arguments pass through
        // unchanged.
        assertEquals(Arrays.asList((byte) 1, (byte) 0, (byte) 0, (byte) 3, (byte) 0, (byte) 1, true), args("setUserInterfaceMode"));

        SbrcClient app = bindApp();
        app.showInterface(phone.id, new UserInterfaceMode(new NavigationMode[]{NavigationMode.kJoystickGamepad}, 2, 2, false));
        // A one-button UserInterfaceMode fills the three unused button slots with 0 and passes its
        // two ints on as the bytes 2 and 2.
        assertEquals(Arrays.asList((byte) 2, (byte) 0, (byte) 0, (byte) 0, (byte) 2, (byte) 2, false), sent("setUserInterfaceMode1"));
    }

    @Test
    public void phoneEventsReachTheAppSession() throws RemoteException {
        SbrcClient app = bindApp();
        // The callback is wrapped in a RemoteBinder too, so the service gets a parcelled interface
        // like a listener from another process.
        ISbrcServiceCallback listener = BaseEventHandler.asInterface(new RemoteBinder(app.listener));
        app.service.getIdentities(listener);
        // Cleared so only the events caused by bob below are compared.
        Session.events.clear();

        FakePhone bob = new FakePhone(tv, "Bob", 720, 1280);
        bob.connect();
        bob.changeIdentity(UUID.randomUUID(), "Bobby");
        bob.tap(3, 4);
        bob.pan(10, 20, 1, 1, 2, 2, 0, 1, 2);
        bob.swipe(50, 0, 1.5f, 3);
        bob.forceMode(NavigationMode.kJoystick.value, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, true);
        // bob will answer the next item request with this order; sendItemName triggers that
        // request, and the wait ends once ResponseDispatcher holds order 4242. The purchase adds
        // nothing to Session.events.
        bob.payNext("{\"orderId\":4242}");
        app.service.sendItemName(listener, bob.id.getMostSignificantBits(), bob.id.getLeastSignificantBits(), 0, "order");
        FakePhone.until(() -> ResponseDispatcher.getOrder() != null && ResponseDispatcher.getOrder().orderId == 4242);
        // Disconnect code 1 reaches the session as kLocalDisconnect.
        bob.disconnect(1);

        assertEquals(Arrays.asList("Bob", "Bobby", "tap 3,4", "pan 10.0 kMove", "swipe 50 kEnd", "mode kJoystick true",
                SessionEvent.kLocalDisconnect), Session.events);
    }

    @Test
    public void unknownTouchPhaseReachesPadAndAppAsUnknown() {
        bindApp();
        Session.events.clear();
        // These pan values reach the session as one pan whose phase is TouchPhase.kUnknown.
        phone.pan(10, 20, 0, 0, 0, 0, 0, 1, 0);
        assertEquals(Arrays.asList("pan 10.0 " + TouchPhase.kUnknown), Session.events);
    }

    @Test
    public void rightMenuClicksReachTheAppWithTheirIndex() throws RemoteException {
        final int[] clicked = {-1};
        // The app's callback sits behind a RemoteBinder, so the service sees it only as a binder.
        IBinder appSide = new RemoteBinder(new RightMenuCallbackStub() {
            @Override
            public void onItemClicked(int index) {
                clicked[0] = index;
            }
        });
        RightMenuCallback callback = RightMenuCallbackStub.asInterface(appSide);

        CustomizedRightMenuBuilder builder = RightMenu.newBuilder()
                .addDrawableItem(android.R.drawable.ic_menu_add, 1)
                .addDrawableItem(android.R.drawable.ic_menu_delete, 1);
        builder.callback = callback;
        // The service's handler holds the built menu with both items; a click on index 1 reaches
        // the app as 1, unchanged.
        proxy.setRightMenu(builder.build(0));
        RightMenu shown = tv.getHandler().getRightMenu();
        assertEquals(2, shown.items.length);
        shown.callback.onItemClicked(1);
        assertEquals(1, clicked[0]);

        // In the resolution menu built for HIGH_DEF, item 1 is checked and the callback is an
        // IndexMappingCallback around the app's binder; a click on item 2 reaches the app as
        // STANDARD_DEF - 1, not as 2.
        proxy.setRightMenu(RightMenu.createResolutionMenu(ResolutionIds.HIGH_DEF, 3, callback));
        shown = tv.getHandler().getRightMenu();
        assertTrue(shown.checkedItems.get(1));
        assertSame(appSide, ((IndexMappingCallback) shown.callback).target.asBinder());
        shown.callback.onItemClicked(2);
        assertEquals(ResolutionIds.STANDARD_DEF - 1, clicked[0]);
    }
}
