/*
 * Fetches the store's extension app list as JSON on a dedicated single thread and hands it to
 * PlayerInstallCallback, which broadcasts install details for the player package with the given
 * device id and reply key.
 */
package bravoro.sbrc.update;

import android.content.Context;

import bravoro.sbrc.util.ExecutorFactory;
import bravoro.sbrc.util.HttpAsync;
import bravoro.sbrc.util.ResponseHandler;

import java.util.concurrent.ExecutorService;

/**
 * Looks up the Player download link and sends it to the SBRC process.
 */
public final class PlayerInstallLauncher {
    final private static ExecutorService EXECUTOR = ExecutorFactory.newSingleThread("Install Player");
    public static void requestPlayerInstall(Context context, long deviceIdHi, long deviceIdLo, int replyKey) {
        final ResponseHandler callback = new PlayerInstallCallback(deviceIdHi, deviceIdLo, replyKey, context);
        HttpAsync.submitJson(EXECUTOR, UpdateManager.apiBase() + "/apps?category=extension&_format=json", callback);
    }
}
