package bravoro.sbrc.injection;

import bravoro.sbrc.services.SbrcLog;
import bravoro.sbrc.util.DirectExecutor;
import bravoro.sbrc.util.HttpAsync;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A PackageInstaller that installs packages through the local HTTP service on port 6095
 * and uninstalls them over a local socket on port 6093.
 */
public final class PhoneAppInstaller extends PackageInstaller {
  private static final byte[] requestHeader = {
      (byte) 0x55, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x10,
      0x00, 0x00, 0x00, 0x0a, 0x00, 0x00, 0x00, 0x00
  };
  private static final byte[] requestPreamble = {
      0, 0, 0, 0,
      5, 0,
      4,
      1,
      4,
      1,
  };
  private static final byte[] installHeader = {
      (byte) 0x55, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x10,
      /* set later */ (byte) 0xff, (byte) 0xff,
      (byte) 0xff, (byte) 0xff,
      4, 1,
      4, 1
  };

  private static final Random random = new Random();

  /**
   * Shared by all instances. Null means no usable session; it is set by isAvailable and cleared
   * when the check below fails.
   */
  private static String sessionId = null;

  private final ExecutorService executor;

  public PhoneAppInstaller() {
    executor = DirectExecutor.INSTANCE;
  }

  @Override
  public void install(String packageName, String packagePath) {
    try {
      // Validates the session before uploading. A null reply or data_status other than 200 drops
      // it, so the next isAvailable asks again.
      byte[] result = (byte[]) HttpAsync.submitBytes(
          executor,
          "http://127.0.0.1:6095/phoneAppInstallV2?query=checkSessionId&session=" + sessionId)
          .get();
      if (result == null) {
        sessionId = null;
      } else if (new JSONObject(new String(result, "UTF-8")).optInt("data_status") != 200) {
        sessionId = null;
      } else {
        final File apkFile = new File(packagePath);
        HttpAsync.uploadFile(executor,
            "http://127.0.0.1:6095/phoneAppInstallV2?session=" + sessionId,
            "file",
            "application/vnd.android.package-archive",
            apkFile);
        final long maxInstallDurationMs = estimateInstallMillis(apkFile);
        awaitInstall(packageName, maxInstallDurationMs);
      }
    } catch (InterruptedException e) {
      SbrcLog.logError("Installation failed", e);
    } catch (ExecutionException e) {
      SbrcLog.logError("Installation failed", e);
    } catch (JSONException e) {
      SbrcLog.logError("Installation failed", e);
    } catch (UnsupportedEncodingException e) {
      SbrcLog.logError("Installation failed", e);
    }
  }

  @Override
  public void uninstall(String packageName) {
    // Used twice in the JSON, as methodCallID and as the first argument. The requestId is a
    // separate random value, repeated in both JSON objects.
    final long methodCallId = random.nextLong();
    // Escape the package name so it cannot break out of the JSON string.
    final String quotedName = JSONObject.quote(String.valueOf(packageName));
    final String message = String.format(
        "............"
            + "{\"action\":0,"
            + "\"request\":true,"
            + "\"requestId\":\"%1$s\","
            + "\"control\":"
            + "{\"type\":0,"
            + "\"method\":"
            + "{\"methodName\":\"uninstallApp\","
            + "\"methodCallID\":%2$s,"
            + "\"methodCall\":"
            + "{\"useDataChannelReturn\":true,"
            + "\"args\":[%2$s,\"%3$s\"]}}}}"
            + "{\"requestId\":\"%1$s\"}",
        random.nextLong(),
        methodCallId,
        quotedName.substring(1, quotedName.length() - 1));
    final byte[] messageBytes;
    try {
      messageBytes = message.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    // Finds the last '{', the start of the trailing {"requestId":...} object.
    int lastBrace = messageBytes.length;
    do {
      --lastBrace;
    } while (lastBrace > 0 && messageBytes[lastBrace] != '{');

    {
      // Update the original messageBytes with the actual header and size.
      final ByteBuffer messageByteBuf = ByteBuffer.wrap(messageBytes).order(ByteOrder.BIG_ENDIAN);
      // First int is the length of the first JSON object, e.g. lastBrace 200 gives 200 - 12 = 188.
      // The third int is the trailing object's length, e.g. 19 for {"requestId":"123"}.
      messageByteBuf.putInt(0, lastBrace - 3 * 4);
      messageByteBuf.putInt(/* offset */ 4, /* content type */ 0);
      messageByteBuf.putInt(/* offset */ 8, messageBytes.length - lastBrace);
    }

    // Cloned so the static template keeps its placeholder bytes. Bytes 8 to 11 receive the message
    // length, big-endian by ByteBuffer default.
    final byte[] installHeader = PhoneAppInstaller.installHeader.clone();
    final ByteBuffer installByteBuf = ByteBuffer.wrap(installHeader);
    installByteBuf.putInt(/* offset */ 8, messageBytes.length);

    final Socket sock = new Socket();
    try {
      sock.connect(new InetSocketAddress(InetAddress.getLocalHost(), /* port */ 6093));
      final OutputStream outputStream = sock.getOutputStream();
      // Write order is fixed: request header, preamble, install header, then the message.
      outputStream.write(requestHeader);
      outputStream.write(requestPreamble);
      outputStream.write(installHeader);

      outputStream.write(messageBytes);
      {
        final InputStream inputStream = sock.getInputStream();

        // The cloned header is reused as the response buffer. If at least 12 bytes arrive, bytes 8
        // to 11 give the body length to skip.
        int hdrBytesRead = inputStream.read(installHeader);
        if (hdrBytesRead >= /* bytes in first element */ 12) {
          long remaining = installByteBuf.getInt(8);
          long skipped;
          // skip gives 0 at the end of the stream, when the service closed the socket early.
          while (remaining > 0 && (skipped = inputStream.skip(remaining)) > 0) {
            remaining -= skipped;
          }
        }
        // Wait a bit to let the server process the request.
        Thread.sleep(100);
      }
    } catch (IOException e) {
      SbrcLog.logError("Uninstallation failed", e);
    } catch (InterruptedException e) {
      SbrcLog.logError("Uninstallation failed", e);
    } finally {
      try {
        sock.close();
      } catch (IOException e) {
        // Nothing can be done anyway.
      }
    }
  }

  @Override
  public boolean supportsUninstall() {
    return false;
  }

  @Override
  public boolean isPrivileged() {
    return false;
  }

  @Override
  public boolean isAvailable(InputTextReader reader, UUID deviceId) {
    // A cached session answers true without asking the reader again.
    if (sessionId != null) {
      return true;
    }
    // A null reply leaves sessionId null and reports unavailable.
    sessionId = reader.requestText(this, deviceId, "0000");
    return sessionId != null;
  }
}
