/*
 * Keeps, in static fields, the one payment order on screen and the request whose answer closes it.
 * start stores the order's description, avatar and nickname, marks it showing, and launches
 * PaymentWindowActivity as a new task. When this activity is created, it copies those fields into
 * its views and registers itself as dialog. setActiveRequest names the request; onAsyncResponse
 * for that id clears showing and finishes the registered activity. onDestroy of the registered
 * activity clears showing too, so the next start can open.
 */
package bravoro.sbrc.ui.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.PaymentWindowActivity;
import bravoro.sbrc.miniservices.ServiceHost;
import bravoro.sbrc.services.R;

/**
 * Shows the order that a TV app asked a device to pay, with the device user's avatar and nickname,
 * until the device answers it. One order shows at a time.
 */
public class PaymentDialogActivity extends Activity {
    private static volatile boolean showing;
    private static volatile PaymentDialogActivity dialog;
    private static String description;
    private static Bitmap avatar;
    private static String nickname;
    /**
     * -1 means no request is set yet; start resets it, so an answer to the previous order cannot
     * close the new one.
     */
    static volatile int activeRequest = -1;
    static volatile int activeLevel;
    static volatile int activeResult;

    public static boolean isShowing() {
        return showing;
    }

    /**
     * Returns false, and opens nothing, while another order shows.
     */
    public static boolean start(BaseServiceNative service, ISbrcServiceCallback listener, long devMsb,
            long devLsb, String description, ServiceHost host, Bitmap avatar, String nickname) {
        if (showing) {
            return false;
        }
        showing = true;
        activeRequest = -1;
        PaymentDialogActivity.description = description;
        PaymentDialogActivity.avatar = avatar;
        PaymentDialogActivity.nickname = nickname;
        final Context context = service.getContext();
        final Intent intent = new Intent(context, PaymentWindowActivity.class);
        // NEW_TASK is needed because the context may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static void setActiveRequest(int requestId) {
        activeRequest = requestId;
    }

    public static void setActiveResult(int level, int result) {
        activeLevel = level;
        activeResult = result;
    }

    /**
     * Closes the dialog when the device has answered the order it shows.
     */
    public static void onAsyncResponse(int requestId) {
        if (showing && requestId == activeRequest) {
            // Cleared before finishing, so a new start can open at once.
            showing = false;
            final PaymentDialogActivity shown = dialog;
            // If the answer comes before onCreate, dialog is still null; onCreate then sees
            // showing false and finishes itself.
            if (shown != null) {
                shown.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shown.finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.payment_title);
        setContentView(R.layout.payment_dialog);
        ((TextView) findViewById(R.id.payment_description)).setText(description);
        ((ImageView) findViewById(R.id.payment_avatar)).setImageBitmap(avatar);
        ((TextView) findViewById(R.id.payment_nickname)).setText(nickname);
        dialog = this;
        if (!showing) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the registered activity clears the state; an older instance destroyed after a newer
        // one's onCreate leaves the newer order showing.
        if (dialog == this) {
            dialog = null;
            showing = false;
        }
        super.onDestroy();
    }
}
