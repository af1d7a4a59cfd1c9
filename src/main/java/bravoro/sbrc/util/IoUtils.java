/*
 * Stream helpers that close quietly, discard input, or copy input to output. The last two close
 * the input in every case and rethrow any IOException unchanged, without wrapping it.
 */
package bravoro.sbrc.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO Helpers.
 */
public final class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static void drain(InputStream in) {
        try {
            byte[] buffer = new byte[4096];
            // Reads and discards 4096-byte chunks until read stops returning a positive count.
            while (in.read(buffer) > 0) { }
        } catch (IOException e) {
            throw propagate(e);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Copies in 4096-byte chunks and flushes the output. The input is always closed, but the
     * output stays open and belongs to the caller.
     */
    public static void copy(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } catch (IOException e) {
            throw propagate(e);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Rethrows a checked exception without declaring it, because the cast to T is erased at
     * runtime. The RuntimeException return type lets callers write throw propagate(e), so the
     * compiler treats that branch as ending there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException propagate(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
