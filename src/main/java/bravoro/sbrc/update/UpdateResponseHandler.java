/*
 * Turns the server's update response into one queued download. The JSON body is read in full, one
 * entry is chosen for this device, and that entry's version, URL, SHA-1 and localized changelog go
 * to UpdateManager.queueDownload. Entries are matched first by channel code, then by TV brand
 * vendor id, and finally the entry under the "common" key is used. A null response does nothing.
 * Read or parse errors are printed and nothing is queued, and process always returns null.
 */
package bravoro.sbrc.update;

import android.os.Build;

import bravoro.sbrc.TvBrandNames;
import bravoro.sbrc.UmengChannelResolver;
import bravoro.sbrc.analytics.Analytics;
import bravoro.sbrc.services.R;
import bravoro.sbrc.util.Response;
import bravoro.sbrc.util.ResponseHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler that parses the update from the server.
 */
final class UpdateResponseHandler implements ResponseHandler {
    final UpdateManager updater;

    UpdateResponseHandler(UpdateManager updateManager) {
        updater = updateManager;
    }

    @Override
    public Object process(Object arg) {
        return parseUpdate((Response) arg);
    }

    /**
     * Every field read below is required except the localized changelog. A missing one raises
     * JSONException and abandons the update before anything is queued.
     */
    private Void parseUpdate(Response response) {
        if (response != null) {
            try {
                InputStreamReader reader = new InputStreamReader(response.body);
                StringBuilder stringBuilder = new StringBuilder();
                com.google.common.io.CharStreams.copy(reader, stringBuilder);
                JSONObject json = new JSONObject(stringBuilder.toString());

                // find the appropriate update
                byte channelId = UmengChannelResolver.getChannelCode(updater.service);
                JSONObject selectedUpdate = null;
                // Keys are scanned in the JSONObject's own order, so the first entry found with a
                // matching channel code wins. Entries without channelId read as -1. The "common"
                // entry is scanned here and in the brand loop like any other.
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    JSONObject update = json.getJSONObject(keys.next());
                    if (update.optInt("channelId", -1) == channelId) {
                        selectedUpdate = update;
                        break;
                    }
                }
                if (selectedUpdate == null) {
                    Iterator<String> brandKeys = json.keys();
                    while (brandKeys.hasNext()) {
                        JSONObject update = json.getJSONObject(brandKeys.next());
                        if (update.optInt("brandId", -1) == TvBrandNames.vendorId) {
                            selectedUpdate = update;
                            break;
                        }
                    }
                }
                if (selectedUpdate == null) {
                    // This throws when no "common" entry exists, which ends parsing without
                    // queuing anything.
                    selectedUpdate = json.getJSONObject("common");
                }

                final String packageName = "bravoro.sbrc.services";
                final String appName = updater.service.getString(R.string.app_name);
                String versionName = selectedUpdate.getString("version");
                int versionCode = selectedUpdate.getInt("versionCode");
                String downloadUrl = selectedUpdate.getString("downloadUrl");
                String sha1 = selectedUpdate.getString("sha1");
                JSONObject changelogs = selectedUpdate.getJSONObject("changelog");
                // Builds an Android resource-style qualifier: for example zh_CN becomes zh-rCN,
                // while a locale with no country, such as en, stays unchanged. When no changelog
                // exists for that key, the "en" changelog is required as the fallback.
                String localeName = Locale.getDefault().toString().replace("_", "-r");
                String changelog = changelogs.optString(localeName, null);
                if (changelog == null) {
                    changelog = changelogs.getString("en");
                }

                String analyticsLabel = "brand=" + Build.BRAND + "&model=" + Build.MODEL;
                Analytics.sendEvent("DownloadNewVersion", analyticsLabel, "download helper from server");

                // This is reached only after every required field has parsed, so a partly valid
                // entry never starts a download.
                updater.queueDownload(packageName, appName, versionName, downloadUrl, versionCode, changelog, sha1);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
