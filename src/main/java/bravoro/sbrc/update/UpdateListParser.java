/*
 * Parses the store's JSON array of app entries and passes each one to UpdateManager.queueDownload
 * with no checksum. Missing fields stay null, or 0 for versionCode. queueDownload drops entries
 * lacking a package id, name, version or URL, packages already downloading or not installed, and
 * packages already at that version code or newer. A null reader yields nothing.
 */
package bravoro.sbrc.update;

import android.util.JsonReader;

import bravoro.sbrc.util.ResponseHandler;

import java.io.IOException;

final class UpdateListParser implements ResponseHandler {

    final UpdateManager manager;

    UpdateListParser(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object process(Object data) {
        try {
            final JsonReader reader = (JsonReader) data;
            if (reader != null) {
                reader.beginArray();
                while (reader.hasNext()) {
                    String packageId = null;
                    String appName = null;
                    String version = null;
                    String downloadUrl = null;
                    String description = null;
                    int versionCode = 0;

                    reader.beginObject();
                    while (reader.hasNext()) {
                        // Unknown keys are skipped, so extra server fields do not break parsing.
                        switch (reader.nextName()) {
                            case "packageId":
                                packageId = reader.nextString();
                                break;
                            case "appName":
                                appName = reader.nextString();
                                break;
                            case "version":
                                version = reader.nextString();
                                break;
                            case "downloadUrl":
                                downloadUrl = reader.nextString();
                                break;
                            case "description":
                                description = reader.nextString();
                                break;
                            case "versionCode":
                                versionCode = reader.nextInt();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    // Passing null as the checksum makes verifyChecksum accept an already cached
                    // APK of the same name, so it is scheduled without downloading again.
                    manager.queueDownload(packageId, appName, version, downloadUrl, versionCode,
                            description, null);
                }
                reader.endArray();
            }
            return null;
        } catch (IOException e) {
            // IOExceptions escape unchecked through sneakyThrow, since process cannot declare
            // them.
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Erasure makes this cast unchecked, so the original exception is thrown unchanged; the
        // return type lets callers write throw.
        throw (T) t;
    }
}
