/*
 * Runs one Robolectric test that takes the app from launch to a connected phone and prints each
 * stage. It builds MainActivity, prints the labels of the tabs it knows and every visible text in
 * the window, then takes the service intent the activity started and builds SbrcService from it. A
 * FakePhone tied to the service's binder gets a PNG avatar and connects. The test waits until
 * phone.sent lists a requestAvatar entry, drains the main looper, and then prints every call
 * ShadowBaseServiceNative has recorded in its static list.
 */
package bravoro.sbrc.services;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import bravoro.sbrc.activities.MainActivity;
import bravoro.sbrc.miniservices.FakePhone;
import bravoro.sbrc.miniservices.ShadowBaseServiceNative;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app on Robolectric, connects one stand-in phone and prints what the TV shows and the phone receives. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Running the class through JUnitCore lets it start as a plain program while
        // RobolectricTestRunner still sets up the Android environment for the test.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status is 0 only when the test passed and 1 otherwise, after every failure's
        // trace has been printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // setup() takes the activity through creation to a resumed, visible state, so its tabs and
        // views exist before they are read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("TV shows " + app.getString(app.getApplicationInfo().labelRes) + ":");
        for (String tag : new String[]{"startUse", "controlUse", "inputGuide", "videoPlayGuide", "appManage", "aboutHexlink"}) {
            TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tag);
            // A tag with no tab yields null and is skipped, so the list can name tabs the activity
            // may not create.
            if (spec != null) {
                System.out.println("  tab: " + shadowOf(spec).getIndicatorLabel());
            }
        }
        print("  ", main.getWindow().getDecorView());

        // Reads the intent MainActivity passed to startService, so the service is built exactly as
        // the activity asked for it.
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("MainActivity started " + started.getComponent().getClassName());
        // create() only runs onCreate, which is enough here because the test uses the service's
        // binder field directly.
        SbrcService service = Robolectric.buildService(SbrcService.class, started).create().get();
        System.out.println("Service published as: " + ShadowBaseServiceNative.calls("publish").get(0).args[0]);

        FakePhone phone = new FakePhone(service.binder, "Alice's phone", 1080, 1920);
        ByteArrayOutputStream avatar = new ByteArrayOutputStream();
        Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, avatar);
        phone.avatar = avatar.toByteArray();
        phone.connect();
        // Connecting is asynchronous, so this blocks until the phone reports a requestAvatar
        // entry.
        FakePhone.until(() -> !phone.sent("requestAvatar").isEmpty());
        // Runs the tasks posted to the main thread while connecting, so their calls appear in the
        // list printed below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println(phone.name + " connected; what the service sent to the native server since it started:");
        for (ShadowBaseServiceNative.Call call : ShadowBaseServiceNative.calls) {
            // Calls addressed to this phone's id are marked; the rest, such as publish, are not
            // tied to a device.
            System.out.println("  " + call.name + (phone.id.equals(call.device) ? " to the phone " : " ")
                    + java.util.Arrays.deepToString(call.args));
        }
    }

    /**
     * Walks the tree depth first in child order without deepening the indent. A view that is not
     * VISIBLE hides its whole subtree, and only TextViews (and subclasses) with non-empty text are
     * printed.
     */
    private static void print(String indent, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(indent, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
