/*
 * Sends error and warning messages with a throwable to the Android log under the "SBRC" tag.
 */
package bravoro.sbrc.services;

import android.util.Log;

public final class SbrcLog {
    public static void logError(final String description, final Throwable tr) {
        Log.e("SBRC", description, tr);
    }

    public static void logWarning(final String description, final Throwable tr) {
        Log.w("SBRC", description, tr);
    }
}
