/*
 * Robolectric tests that send a payment request from the app client through the bound SbrcService
 * to a FakePhone. They check the payment window activity, the error codes, and the answer that
 * reaches the app's Command. setUp creates the service and connects a phone named Alice with a 4x4
 * green PNG avatar. It then binds the app through a RemoteBinder and sets holdPayments so the
 * phone's answers wait until a test releases them. tearDown releases held payments and waits until
 * PaymentDialogActivity is no longer showing, so no test leaves a dialog up for the next. Each
 * test passes the shared Command, which copies ResponseDispatcher.getOrder() into answer, and the
 * tests poll answer.
 */
package bravoro.sbrc.ui.payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.RemoteException;
import android.widget.ImageView;
import android.widget.TextView;

import bravoro.sbrc.RemoteBinder;
import bravoro.sbrc.ClientFactory;
import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.Command;
import bravoro.sbrc.Order;
import bravoro.sbrc.PaymentMethod;
import bravoro.sbrc.ResponseDispatcher;
import bravoro.sbrc.SbrcClient;
import bravoro.sbrc.DeviceClient;
import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.FakePhone;
import bravoro.sbrc.miniservices.PaymentWindowActivity;
import bravoro.sbrc.miniservices.ShadowBaseServiceNative;
import bravoro.sbrc.services.R;
import bravoro.sbrc.services.SbrcService;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentDialogActivityTest {
    private BaseServiceNative binder;
    private FakePhone phone;
    private SbrcClient app;
    /**
     * A one-element array lets the anonymous Command and the lambdas store the result; it stays
     * null until an answer arrives.
     */
    private final Order[] answer = new Order[1];
    private final Command command = new Command() {
        @Override
        public void execute() {
            answer[0] = ResponseDispatcher.getOrder();
        }
    };


    @Before
    public void setUp() {
        SbrcService service = Robolectric.buildService(SbrcService.class).create().get();
        binder = (BaseServiceNative) service.onBind(null);
        phone = new FakePhone(binder, "Alice", 1080, 1920);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap avatar = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(0xff00ff00);
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        phone.avatar = png.toByteArray();
        phone.connect();
        // Waits until the service holds a decoded bitmap for this phone, looked up by the two
        // halves of its UUID, so the dialog test can read the avatar.
        FakePhone.until(() -> binder.getClient(phone.id.getMostSignificantBits(), phone.id.getLeastSignificantBits()).bitmap != null);

        // Routes the app's bindService for SbrcService to the in-process binder, wrapped in
        // RemoteBinder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, SbrcService.class), new RemoteBinder(binder));
        app = SbrcClient.connect(Robolectric.buildActivity(Activity.class).setup().get(), new ClientFactory() {
            @Override
            public DeviceClient newClient() {
                return new DeviceClient() { };
            }
        });
        // The service gets a listener only once the app has finished connecting, so requests made
        // before this could be lost.
        FakePhone.until(() -> binder.getListener() != null);
        // Payment answers now stay pending, so a dialog stays open while a test inspects it.
        phone.holdPayments = true;
    }

    @After
    public void tearDown() {
        phone.holdPayments = false;
        FakePhone.until(() -> !PaymentDialogActivity.isShowing());
    }

    @Test
    public void orderShowsDialogAndThePaidAnswerReachesTheApp() {
        // Queues the phone's answer: order 42, amount "12.30", ALIPAY; the test later expects the
        // amount as 1230 cents.
        phone.payNext("{\"orderId\":42,\"amount\":\"12.30\",\"paymentMethod\":\"ALIPAY\"}");
        int id = app.requestPayment(phone.id, 0, "Movie, 12.30", command);
        // args[2] is the description as the phone received it.
        assertEquals("Movie, 12.30", phone.await("requestPaymentOrder", id).args[2]);

        // Robolectric only records started activities, so the test builds PaymentWindowActivity
        // itself from the recorded intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PaymentWindowActivity.class.getName(), intent.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(PaymentWindowActivity.class, intent).setup().get();
        assertEquals("Movie, 12.30", ((TextView) dialog.findViewById(R.id.payment_description)).getText().toString());
        assertEquals("Alice", ((TextView) dialog.findViewById(R.id.payment_nickname)).getText().toString());
        ImageView avatar = dialog.findViewById(R.id.payment_avatar);
        // Pixel (1,1) must still be the 0xff00ff00 green drawn in setUp, so the avatar PNG reached
        // the dialog intact.
        assertEquals(0xff00ff00, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(1, 1));

        // Releasing the hold lets the queued answer travel back to the app.
        phone.holdPayments = false;
        FakePhone.until(() -> answer[0] != null);
        assertEquals(42, answer[0].orderId);
        // "12.30" becomes 1230 cents.
        assertEquals(1230, answer[0].amountCents);
        assertEquals(PaymentMethod.kAlipay, answer[0].paymentMethod);
        // After the answer, the dialog finishes by itself.
        FakePhone.until(dialog::isFinishing);
        assertFalse(PaymentDialogActivity.isShowing());
    }

    @Test
    public void orderErrors() {
        // A null description gives -13 and an unknown phone UUID gives -9; after one accepted
        // request that is still held, a second gives -11, and only the accepted one reaches the
        // phone.
        assertEquals(-13, app.requestPayment(phone.id, 0, null, command));
        assertEquals(-9, app.requestPayment(UUID.randomUUID(), 0, "Movie", command));
        assertTrue(app.requestPayment(phone.id, 0, "Movie", command) >= 0);
        assertEquals(-11, app.requestPayment(phone.id, 0, "Song", command));
        assertEquals(1, phone.sent("requestPaymentOrder").size());
    }

    @Test
    public void confirmIsRecordedAndTheCancelledAnswerReachesTheApp() {
        phone.holdPayments = false;
        // Arguments 1, 2, 7 and "details"; the 7 is expected as activeLevel and the returned id as
        // activeResult.
        int id = app.confirmPayment(phone.id, 0, 1, 2, 7, "details", command);
        assertEquals(7, PaymentDialogActivity.activeLevel);
        assertEquals(id, PaymentDialogActivity.activeResult);
        assertEquals("details", phone.await("requestPaymentConfirm", id).args[5]);
        FakePhone.until(() -> answer[0] != null);
        // No answer is queued with payNext here, and the app's answer is expected to carry errMsg
        // "cancelled".
        assertEquals("cancelled", answer[0].errMsg);
    }

    @Test
    public void resubscribeKeepsThePhoneLayoutWhileTheDialogShows() throws RemoteException {
        ISbrcServiceCallback listener = binder.getListener();
        app.requestPayment(phone.id, 0, "Movie", command);
        // Counts setUserInterfaceMode calls: saveState while the dialog shows must add none, and
        // saveState after the dialog closes must add exactly one.
        int sent = ShadowBaseServiceNative.calls("setUserInterfaceMode").size();
        binder.saveState(listener);
        assertEquals(sent, ShadowBaseServiceNative.calls("setUserInterfaceMode").size());

        phone.holdPayments = false;
        FakePhone.until(() -> !PaymentDialogActivity.isShowing());
        binder.saveState(listener);
        assertEquals(sent + 1, ShadowBaseServiceNative.calls("setUserInterfaceMode").size());
    }
}
