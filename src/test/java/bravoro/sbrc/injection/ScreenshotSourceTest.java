/*
 * Checks both screenshot sources: the screencap path must give a JPEG of the emulated 32×18
 * screen, and the helper path must return exactly the bytes that a local HTTP helper on port 6095
 * serves. A raw dump whose header the converter cannot use must give null.
 */
package bravoro.sbrc.injection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotSourceTest {
    @Test
    public void screenshotIsAJpegOfTheScreenOrWhatTheXiaomiHelperCaptured() throws Exception {
        byte[] jpeg = new ScreencapScreenshot().readBytes();
        // A JPEG always starts with the bytes 0xFF 0xD8; masking with 0xff turns the signed byte
        // into 0 to 255 so that it compares with the int literal.
        assertEquals(0xff, jpeg[0] & 0xff);
        assertEquals(0xd8, jpeg[1] & 0xff);
        Bitmap screen = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(Arrays.asList(32, 18), Arrays.asList(screen.getWidth(), screen.getHeight()));

        byte[] captured = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        List<String> asked = new ArrayList<>();
        HttpServer helper = HttpServer.create(new InetSocketAddress("127.0.0.1", 6095), 0);
        helper.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getQuery());
            // Only the /request path answers with the captured bytes; every other path gets an
            // empty body.
            byte[] body = exchange.getRequestURI().getPath().equals("/request") ? captured : new byte[0];
            // A length of -1 tells HttpServer there is no response body, so empty answers send
            // headers only.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        helper.start();
        try {
            assertArrayEquals(captured, new XiaomiScreenCapture().readBytes());
        } finally {
            // Stopping in finally frees port 6095 even when the assertion fails, so a later run
            // can bind it again.
            helper.stop(0);
        }
        // The helper must be asked twice and in this order: first to capture, then for the
        // captured resource.
        assertEquals(Arrays.asList("action=capturescreen", "action=getResource&name=screenCapture"), asked);
    }

    @Test
    public void aScreenOfAnUnknownPixelFormatGivesNoScreenshot() throws Exception {
        File raw = File.createTempFile("screen", null);
        // Twelve header bytes hold three little-endian ints (2, 2, 4), followed by 16 zero bytes,
        // which is enough for 2 × 2 pixels of 4 bytes.
        Files.write(raw.toPath(), ByteBuffer.allocate(12 + 16).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putInt(2).putInt(4).array());
        assertNull(ScreencapScreenshot.convertToJpeg(raw));
    }
}
