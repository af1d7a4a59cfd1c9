package bravoro.sbrc.injection;

import android.graphics.Bitmap;
import android.util.Log;

import bravoro.sbrc.shell.ShellExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Takes a screenshot by running screencap into a temporary file, then re-encodes the raw pixels as
 * JPEG.
 */
public final class ScreencapScreenshot extends ScreenshotSource {
  @Override
  public byte[] readBytes() {
    // May be null when the temp file could not be created or the capture came out too short;
    // convertToJpeg then only logs and returns null.
    File tempFile = createTempScreenshotFile();
    // The file is deleted only after conversion, because convertToJpeg reads it back from disk.
    byte[] jpeg = convertToJpeg(tempFile);
    if (tempFile != null) {
      tempFile.delete();
    }
    return jpeg;
  }

  private static File createTempScreenshotFile() {
    Log.i("SBRC", "Going to take screenshot.");
    File tempFile;
    try {
      tempFile = File.createTempFile("sbrc", null);
      tempFile.setWritable(true, false);
    } catch (IOException ex) {
      return null;
    }
    String screencap = "screencap > " + ShellExecutor.quote(tempFile.getAbsolutePath());
    String[] command = new String[3];
    command[0] = "sh";
    command[1] = "-c";
    command[2] = screencap;
    ShellExecutor.execShell(command, 6000);
    // The header is three 4-byte ints (width, height, format), so a file of 12 bytes or less has
    // no pixel data.
    if (tempFile.length() <= /* sizeof(width, height, format) */12L) {
      // data not complete
      tempFile.delete();
      tempFile = null;
    }
    return tempFile;
  }

  static byte[] convertToJpeg(File screenCap) {
    byte[] bytes = null;
    if (screenCap != null) {
      FileInputStream inputStream = null;
      try {
        inputStream = new FileInputStream(screenCap);
        final FileChannel channel = inputStream.getChannel();
        // Header is 12 bytes, little-endian: width, height, format. Everything after it is pixel
        // data.
        ByteBuffer header = ByteBuffer.allocate(Integer.SIZE / 8 * 3).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer rawData = ByteBuffer.allocate((int) channel.size() - header.capacity());
        // Scattering read fills the header first, then the pixel buffer with the remainder of the
        // file.
        channel.read(new ByteBuffer[] {header, rawData});
        ((Buffer) header).rewind();
        ((Buffer) rawData).rewind();

        int width = header.getInt();
        int height = header.getInt();
        int format = header.getInt();

        try {
          inputStream.close();
        } catch (IOException ex) {
          // ignored
        }

        // do not continue if it's unsupported pixel format
        if (format != 1 && format != 2) {
          Log.e(
              "SBRC",
              String.format(
                  "Invalid pixel format in screenshot: (%sx%sx%s)", width, height, format));
          return bytes;
        }

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
          final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
          // The buffer must hold at least width * height * 4 bytes, e.g. 1920x1080 needs 8,294,400
          // bytes.
          bitmap.copyPixelsFromBuffer(rawData);

          // JPEG at quality 85; the bytes are returned only if compression completes.
          bitmap.compress(Bitmap.CompressFormat.JPEG, /* quality */ 85, outputStream);
          Log.i("SBRC", "Screenshot successful.");
          bytes = outputStream.toByteArray();
        } finally {
          try {
            outputStream.close();
          } catch (IOException ex) {
            // ignored
          }
        }
      } catch (IOException e) {
        Log.e("SBRC", "Cannot read screenshot: " + e.getMessage());
      } finally {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException e) {
            // ignored
          }
        }
      }
    } else {
      Log.e("SBRC", "Fail to capture screenshot");
    }
    return bytes;
  }
}
