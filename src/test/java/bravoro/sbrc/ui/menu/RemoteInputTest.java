/*
 * Drives phone input through SbrcService and checks where it ends up: key events injected into the
 * system, edge menus drawn by the service, callbacks to a TV app listener, volume changes and a TV
 * app's input modes. setUp swaps the system input service for a proxy that records the key code of
 * each key-down event, so injected keys can be asserted. TV app binders are wrapped in Remote, so
 * every call goes through transact and its transaction code is recorded. pan and button idle the
 * main looper, so the service's posted work is done before a test checks.
 */
package bravoro.sbrc.ui.menu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.IInputManager;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;

import bravoro.sbrc.BaseEventHandler;
import bravoro.sbrc.ClientFactory;
import bravoro.sbrc.CustomizedRightMenuBuilder;
import bravoro.sbrc.NavigationMode;
import bravoro.sbrc.RightMenu;
import bravoro.sbrc.RightMenuCallbackStub;
import bravoro.sbrc.SbrcClient;
import bravoro.sbrc.DeviceClient;
import bravoro.sbrc.ISbrcService;
import bravoro.sbrc.SbrcServiceStub;
import bravoro.sbrc.Side;
import bravoro.sbrc.TouchInputHandler;
import bravoro.sbrc.client.RemoteKey;
import bravoro.sbrc.gesture.TouchPhase;
import bravoro.sbrc.input.DPadEvent;
import bravoro.sbrc.input.GamepadMode;
import bravoro.sbrc.input.GridInputMode;
import bravoro.sbrc.input.LongPressDPadMode;
import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.FakePhone;
import bravoro.sbrc.miniservices.ServiceHost;
import bravoro.sbrc.services.R;
import bravoro.sbrc.services.SbrcService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteInputTest {
    /**
     * Key codes of the key-down events passed to the input service, in order.
     */
    private final List<Integer> keys = new CopyOnWriteArrayList<>();
    private SbrcService service;
    private BaseServiceNative binder;
    private FakePhone phone;

    /** The other process: calls to it go through transact. Its codes are recorded. */
    static final class Remote extends Binder {
        final IBinder target;
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        Remote(IBinder target) {
            this.target = target;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The code is recorded before forwarding, so it is logged even when the target rejects
            // the call.
            codes.add(code);
            // With no target, the call is reported as handled and dropped, which is all a
            // recording listener needs.
            return target == null || target.transact(code, data, reply, flags);
        }
    }

    @Before
    public void setUp() {
        // Every call on the input service lands in this handler; each ACTION_DOWN KeyEvent
        // argument adds its key code, and up events are ignored.
        ShadowServiceManager.addBinderService("input", IInputManager.class, (IInputManager) Proxy.newProxyInstance(
                IInputManager.class.getClassLoader(), new Class<?>[]{IInputManager.class}, (p, m, args) -> {
                    for (Object a : args == null ? new Object[0] : args) {
                        if (a instanceof KeyEvent && ((KeyEvent) a).getAction() == KeyEvent.ACTION_DOWN) {
                            keys.add(((KeyEvent) a).getKeyCode());
                        }
                    }
                    // Returns true for boolean methods, 0 for int methods and null for all others.
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null;
                }));
        service = Robolectric.buildService(SbrcService.class).create().get();
        // onBind gives the service's BaseServiceNative, which is both the phones' entry point and
        // the binder a TV app calls.
        binder = (BaseServiceNative) service.onBind(null);
        phone = new FakePhone(binder, "Alice", 1080, 1920);
    }

    private ISbrcService tvApp() {
        // Wrapping in Remote makes the TV app's calls go through transact, as if they came from
        // another process.
        return SbrcServiceStub.asInterface(new Remote(binder));
    }

    /** A listener of a TV app in another process; it records the callback codes it gets. */
    private Remote listen() throws RemoteException {
        Remote listener = new Remote(null);
        tvApp().getIdentities(BaseEventHandler.asInterface(listener));
        return listener;
    }

    private void pan(float x, float y, float relX, float relY, int finger, int phase) {
        // The pan carries a finger index and a phase: phase 1 starts a touch, 2 moves it and 3
        // lifts it.
        phone.pan(x, y, 0, 0, relX, relY, finger, 1, phase);
        // Idling runs the work the service posts, so its effects are visible right after each
        // call.
        ShadowLooper.idleMainLooper();
    }

    private void button(RemoteKey key) {
        phone.button(key.remoteCode);
        ShadowLooper.idleMainLooper();
    }

    /** Drags from an edge point by (relX, relY) and lifts. */
    private void edgeDrag(float x, float y, float relX, float relY) {
        pan(x, y, 0, 0, 0, 1);
        pan(x + relX, y + relY, relX, relY, 0, 2);
        pan(x + relX, y + relY, relX, relY, 0, 3);
    }

    @Test
    public void gesturesReachTheBoundAppUnlessTheTvTakesThem() throws RemoteException {
        Remote app = listen();
        phone.connect();
        phone.tap(10, 20);
        pan(540, 960, 0, 0, 0, 1);
        pan(560, 960, 20, 0, 0, 2);
        pan(560, 960, 20, 0, 0, 3);
        phone.swipe(100, 0, 2f, 3);
        phone.shake();
        phone.edgeSwipe(2, 8);
        phone.accelerometer(0f, 9.8f, 0f);
        phone.motion(new float[16], (byte) 3);
        phone.longPress(30, 40);
        phone.pinch(50, 60, 1.5f, 2, 2, 0, 2);
        // Each phone action maps to one callback code, in order: connect 2, tap 4, each of the
        // three pan phases 5, then swipe 6, shake 7, edge swipe 8, accelerometer 9, motion 10,
        // long press 11 and pinch 12.
        assertEquals(Arrays.asList(2, 4, 5, 5, 5, 6, 7, 8, 9, 10, 11, 12), app.codes);

        app.codes.clear();
        // A pan starting at x = 5 is an edge drag that the TV keeps for its own menu, so the app
        // gets nothing.
        pan(5, 300, 0, 0, 0, 1);
        pan(400, 300, 395, 0, 0, 2);
        assertEquals(Arrays.asList(), app.codes);
    }

    @Test
    public void leftEdgeMenuFiresTheFocusedItemsKey() {
        phone.connect();
        MenuColumn left = binder.getHandler().menu.columns[0];
        pan(5, 600, 0, 0, 0, 1);
        // Touching the left edge at y = 600 shows the left column with three items.
        assertTrue(left.visible);
        assertEquals(3, left.itemContainer.getChildCount());
        pan(905, 600, 900, 0, 0, 2);
        // Dragging 900 pixels right moves the focus to the second item, and lifting fires its key,
        // BACK.
        assertEquals(1, left.focusedIndex);
        pan(905, 600, 900, 0, 0, 3);
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK), keys);
    }

    @Test
    public void lowerHalfEdgeTouchArmsTheMenuUntilTheFingerMoves() {
        phone.connect();
        MenuColumn left = binder.getHandler().menu.columns[0];
        // At y = 1500, below the middle of the 1920-pixel screen, an edge touch alone does not
        // open the menu, and neither does a 10-pixel move; a 45-pixel move does.
        pan(5, 1500, 0, 0, 0, 1);
        assertFalse(left.visible);
        pan(15, 1500, 10, 0, 0, 2);
        assertFalse(left.visible);
        pan(50, 1500, 45, 0, 0, 2);
        assertTrue(left.visible);
    }

    @Test
    public void rightEdgeMenuIsTheTvAppsOrTheMenuKey() throws RemoteException {
        phone.connect();
        // With no menu set by a TV app, a drag in from the right edge injects the MENU key.
        edgeDrag(1075, 600, -900, 0);
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MENU), keys);

        List<Integer> clicked = new CopyOnWriteArrayList<>();
        CustomizedRightMenuBuilder builder = RightMenu.newBuilder()
                .addDrawableItem(R.drawable.bravoro_sbrc_menu_home_item, 1f)
                .addDrawableItem(R.drawable.bravoro_sbrc_menu_back_item, 1f);
        builder.callback = new RightMenuCallbackStub() {
            @Override
            public void onItemClicked(int index) {
                clicked.add(index);
            }
        };
        tvApp().setRightMenu(builder.build(1f));
        // Once the TV app has set a two-item menu, a drag in that ends 48 pixels lower clicks item
        // 1 through the callback and injects no further key.
        edgeDrag(1075, 600, -900, 48);
        assertEquals(Arrays.asList(1), clicked);
        assertEquals(1, keys.size());

        MenuHandler menu = binder.getHandler().menu;
        menu.setMenuForSide(Side.kRight, RightMenu.SIMPLE_MENU, null);
        // Setting the simple menu again, this time with a package name, leaves the right column
        // with three items once the looper has run.
        menu.setMenuForSide(Side.kRight, RightMenu.SIMPLE_MENU, "bravoro.sbrc.services");
        ShadowLooper.idleMainLooper();
        assertEquals(3, menu.columns[1].itemContainer.getChildCount());
    }

    @Test
    public void remoteKeysStartTheLauncherOrAreInjected() {
        phone.connect();
        button(RemoteKey.kHome);
        // Home is answered by starting the home activity, not by an injected key.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        button(RemoteKey.kOk);
        // OK is injected as DPAD_CENTER.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_CENTER), keys);
    }

    @Test
    public void volumeKeysShowTheBarAndADragChangesTheVolume() throws Exception {
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        Remote app = listen();
        phone.connect();
        ServiceHost host = binder.getHandler();
        // volumeBar is private, so the bar's view is reached by reflection.
        Field volumeBar = MenuHandler.class.getDeclaredField("volumeBar");
        volumeBar.setAccessible(true);
        View bar = ((VolumeBarView) volumeBar.get(host.menu)).view;
        button(RemoteKey.kVolumeUp);
        button(RemoteKey.kVolumeUp);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Two presses raise the music volume by one step in total and show the bar. While the bar
        // is up, the service swaps in another input handler.
        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNotSame(host, binder.getHandler());

        app.codes.clear();
        // While the bar is shown, a 30-pixel drag goes to the volume instead of the app and leaves
        // it more than two steps above the start.
        pan(540, 960, 0, 0, 0, 1);
        pan(570, 960, 30, 0, 0, 2);
        pan(570, 960, 30, 0, 0, 3);
        assertEquals(Arrays.asList(), app.codes);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > before + 2);
        // After 600 ms of idling the bar hides and the original handler returns.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, bar.getVisibility());
        assertSame(host, binder.getHandler());
        // kShowVolume brings the bar back.
        button(RemoteKey.kShowVolume);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void forcedUiModeReachesTheClientAndTheBoundApp() throws RemoteException {
        Remote app = listen();
        phone.connect();
        // This forced mode leaves the client in landscape and reaches the app as callback 17,
        // after the connect callback 2.
        phone.forceMode((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 1, true);
        assertTrue(binder.getClient(phone.id.getMostSignificantBits(), phone.id.getLeastSignificantBits()).landscape);
        assertEquals(Arrays.asList(2, 17), app.codes);
    }

    @Test
    public void inputModesOfATvAppTurnPansIntoCallbacks() throws InterruptedException {
        List<String> events = new CopyOnWriteArrayList<>();
        LongPressDPadMode dpad = new LongPressDPadMode() {
            @Override
            public void onDirection(int direction) {
                events.add("dpad " + direction);
            }
        };
        GamepadMode gamepad = new GamepadMode() {
            @Override
            public void onButtonPress(int code) {
                events.add("press " + code);
            }

            @Override
            public void onStick(TouchPhase phase, float dx, float dy) {
                events.add("stick " + phase + " " + dx + " " + dy);
            }

            @Override
            public void onButtonRelease(int code) {
                events.add("release " + code);
            }

            @Override
            public void onButtonCancel(int code) {
                events.add("cancel " + code);
            }
        };
        // A grid of two modes: touches at x = 270 drive the dpad, and those at x = 700 and 1040
        // drive the gamepad.
        GridInputMode grid = new GridInputMode(2, NavigationMode.kStandard);
        grid.setChildren(dpad, gamepad);
        // An unreachable delay keeps long presses out until the test lowers it.
        dpad.longPressDelay = Long.MAX_VALUE;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The client binds through Remote, so its calls go through transact.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, SbrcService.class), new Remote(binder));
        SbrcClient client = SbrcClient.connect(activity, new ClientFactory() {
            @Override
            public DeviceClient newClient() {
                return new TouchInputHandler(grid);
            }
        });
        // Waits until the client's listener is registered and the phone's session exists before
        // any pan.
        FakePhone.until(() -> binder.getListener() != null);
        phone.connect();
        FakePhone.until(() -> client.getSession(phone.id) != null);

        pan(270, 960, 0, 0, 0, 1);
        // A 50-pixel move right gives RIGHT. After 250 ms, the pan to an offset of (50, 71) gives
        // DOWN, so up to the lift the events are RIGHT followed by DOWN three times.
        pan(320, 960, 50, 0, 0, 2);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        pan(320, 1031, 50, 71, 0, 2);
        pan(320, 1031, 50, 71, 0, 3);
        FakePhone.until(() -> events.size() >= 4);
        // A touch lifted without moving gives CENTER.
        pan(270, 960, 0, 0, 0, 1);
        pan(270, 960, 0, 0, 0, 3);
        // With a 50 ms delay, a held touch gives LONG_PRESS, which makes six events.
        dpad.longPressDelay = 50;
        pan(270, 960, 0, 0, 0, 1);
        String down = "dpad " + DPadEvent.DOWN;
        List<String> expected = Arrays.asList("dpad " + DPadEvent.RIGHT, down, down, down,
                "dpad " + DPadEvent.CENTER, "dpad " + DPadEvent.LONG_PRESS);
        FakePhone.until(() -> events.size() >= 6);
        assertEquals(expected, events);
        pan(270, 960, 0, 0, 0, 3);

        dpad.longPressDelay = Long.MAX_VALUE;
        pan(270, 960, 0, 0, 0, 1);
        pan(320, 960, 50, 0, 0, 2);
        // This drag turns from right to down before lifting; the next touch then moves left.
        pan(320, 1110, 50, 150, 0, 2);
        pan(320, 1110, 50, 150, 0, 3);
        pan(270, 960, 0, 0, 0, 1);
        pan(220, 960, -50, 0, 0, 2);
        String left = "dpad " + DPadEvent.LEFT;
        FakePhone.until(() -> events.contains(left));
        // Sleeping 350 ms on the test thread shows that the held left direction is reported once
        // and not repeated.
        Thread.sleep(350);
        assertEquals(1, Collections.frequency(events, left));
        pan(220, 960, -50, 0, 0, 3);

        events.clear();
        // Finger 1 begins and moves in the gamepad area and drives the stick with its relative
        // offsets; finger 2, touching near the right edge, presses and then releases BUTTON_B.
        pan(700, 960, 0, 0, 1, 1);
        pan(760, 960, 60, 0, 1, 2);
        pan(1040, 972, 0, 0, 2, 1);
        pan(1040, 972, 0, 0, 2, 3);
        assertEquals(Arrays.asList("stick kBegin 0.0 0.0", "stick kMove 60.0 0.0",
                "press " + KeyEvent.KEYCODE_BUTTON_B, "release " + KeyEvent.KEYCODE_BUTTON_B), events);
    }
}
