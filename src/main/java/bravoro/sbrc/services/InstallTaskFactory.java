/*
 * Lets the install manager create InstallTask objects. The context is cast to SbrcService, so it
 * works only when that service is passed in, as ServerHelper does.
 */
package bravoro.sbrc.services;

import android.content.Context;

import bravoro.sbrc.miniservices.ApkInstallTask;
import bravoro.sbrc.miniservices.ApkInstallTaskFactory;

import java.util.HashMap;
import java.util.UUID;

final class InstallTaskFactory implements ApkInstallTaskFactory {
    @Override
    public final ApkInstallTask createTask(final Context context, final UUID deviceId,
            final int replyKey, final HashMap runningTasks, final String packageName,
            final int version) {
        return new InstallTask((SbrcService) context, deviceId, replyKey, runningTasks,
                packageName, version);
    }
}
