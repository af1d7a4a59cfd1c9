/*
 * Lets AppInstallManager obtain concrete install tasks without knowing the subclass that
 * implements installFromPath.
 */
package bravoro.sbrc.miniservices;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public interface ApkInstallTaskFactory {
    ApkInstallTask createTask(Context context, UUID deviceId, int replyKey, HashMap runningTasks, String packageName, int version);
}
