/*
 * Checks that InputTextReader.requestText returns what a connected FakePhone types, and null when
 * the phone cancels. Each request runs on a separate single thread while the test thread polls
 * until its Future is done.
 */
package bravoro.sbrc.injection;

import android.content.Intent;

import bravoro.sbrc.miniservices.BaseServiceNative;
import bravoro.sbrc.miniservices.FakePhone;
import bravoro.sbrc.services.SbrcService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class InputTextReaderTest {
    @Test
    public void textTypedOnThePhoneReachesTheRequesterAndACancelGivesNull() throws Exception {
        SbrcService service = Robolectric.buildService(SbrcService.class).create().get();
        FakePhone phone = new FakePhone((BaseServiceNative) service.onBind(new Intent()), "Carol", 1080, 1920);
        phone.connect();
        ExecutorService installThread = Executors.newSingleThreadExecutor();
        Object requester = new Object();

        phone.text = "s3ss10n";
        // The third argument reaches the phone as argument 5 of requestStartInputText.
        Future<String> typed = installThread.submit(() -> InputTextReader.getInstance().requestText(requester, phone.id, "0000"));
        FakePhone.until(typed::isDone);
        assertEquals("s3ss10n", typed.get());
        assertEquals("0000", phone.sent("requestStartInputText").get(0).args[5]);

        phone.text = "s3ss";
        // With cancelText set the phone cancels rather than submits, so requestText returns null
        // even though text is set; over both requests only one endInputText is sent to the phone.
        phone.cancelText = true;
        Future<String> cancelled = installThread.submit(() -> InputTextReader.getInstance().requestText(requester, phone.id, "0000"));
        FakePhone.until(cancelled::isDone);
        assertNull(cancelled.get());
        assertEquals(1, phone.sent("endInputText").size());
        installThread.shutdown();
    }
}
