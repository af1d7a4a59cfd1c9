/*
 * Reads the store's JSON app list. When an entry for the bravoro.sbrc.player package carries a
 * download URL, it fetches the icon and broadcasts the install details together with the stored
 * device id halves and reply key. The icon download blocks the thread that calls process. A null
 * reader, or no matching entry, sends nothing.
 */
package bravoro.sbrc.update;

import android.content.Context;
import android.content.Intent;
import android.util.JsonReader;

import bravoro.sbrc.util.DirectExecutor;
import bravoro.sbrc.util.HttpAsync;
import bravoro.sbrc.util.ResponseHandler;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * A JSON callback to process the APK package server's reply.
 */
final class PlayerInstallCallback implements ResponseHandler {
    /**
     * The two halves of the device id and the reply key are only carried through to the broadcast
     * extras.
     */
    final long deviceIdHi;
    final long deviceIdLo;
    final int replyKey;
    final Context context;

    PlayerInstallCallback(long deviceIdHi, long deviceIdLo,  int replyKey, Context context) {
        this.deviceIdHi = deviceIdHi;
        this.deviceIdLo = deviceIdLo;
        this.replyKey = replyKey;
        this.context = context;
    }

    @Override
    public final Object process(Object data) {
        try {
            return parseInstallInfo((JsonReader) data);
        } catch (IOException e) {
            // IOExceptions are rethrown unchecked because process cannot declare them.
            throw sneakyThrow(e);
        }
    }

    private Void parseInstallInfo(JsonReader reader) throws IOException {
        // [ { "packageId": "...", "versionCode": 0, "appName": "",
        //  "downloadUrl": "", "icon": "" },
        // ]
        if (reader != null) {
            // Keep the last entry for the player package that has a download URL
            int version = 0;
            String iconUrl = null;
            String packageUrl = null;
            String appName = null;

            reader.beginArray();
            while (reader.hasNext()) {
                // Per-entry values are reset for each object, so fields from one entry never leak
                // into the next.
                int tmpVersion = 0;
                String tmpIconUrl = null;
                String tmpPackageUrl = null;
                String tmpAppName = null;
                String packageId = null;

                reader.beginObject();
                while (reader.hasNext()) {
                    final String name = reader.nextName();
                    if ("packageId".equals(name)) {
                        packageId = reader.nextString();
                    } else if ("versionCode".equals(name)) {
                        tmpVersion = reader.nextInt();
                    } else if ("appName".equals(name)) {
                        tmpAppName = reader.nextString();
                    } else if ("downloadUrl".equals(name)) {
                        tmpPackageUrl = reader.nextString();
                    } else if ("icon".equals(name)) {
                        tmpIconUrl = reader.nextString();
                    } else {
                        // Unknown keys are skipped to keep the reader positioned on the next name.
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // A later qualifying entry replaces an earlier one even when its version is lower:
                // entries with versionCode 5 then 3, both with URLs, leave version 3. Entries
                // without a URL are ignored.
                if ("bravoro.sbrc.player".equals(packageId)) {
                    if (tmpPackageUrl != null) {
                        version = tmpVersion;
                        iconUrl = tmpIconUrl;
                        packageUrl = tmpPackageUrl;
                        appName = tmpAppName;
                    }
                }
            }
            reader.endArray();

            if (packageUrl != null) {
                // An empty array, not null, is sent when there is no icon URL or its fetch fails.
                byte [] icon = new byte[0];
                if (iconUrl != null) {
                    try {
                        // get() waits for the fetch to finish before the broadcast is built.
                        icon = (byte[]) HttpAsync.submitBytes(DirectExecutor.INSTANCE, iconUrl).get();
                    } catch (InterruptedException ie) {
                        // Do nothing
                    } catch (ExecutionException ee) {
                        // Do nothing
                    }
                }

                final Intent broadcast = new Intent("bravoro.sbrc.install.player");
                broadcast.putExtra("packageName", "bravoro.sbrc.player");
                broadcast.putExtra("url", packageUrl);
                broadcast.putExtra("version", version);
                broadcast.putExtra("icon", icon);
                broadcast.putExtra("appName", appName);
                broadcast.putExtra("deviceIdHi", deviceIdHi);
                broadcast.putExtra("deviceIdLo", deviceIdLo);
                broadcast.putExtra("replyKey", replyKey);
                context.sendBroadcast(broadcast);
            }
        }
        return null;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
