/*
 * Supplies the InstallListener that DownloadUpdateTask passes to its parent task. Every callback
 * is empty, so events, task states and progress are ignored, and the object mainly serves as a
 * Context wrapping the manager's service.
 */
package bravoro.sbrc.update;

import android.content.ContextWrapper;

import bravoro.sbrc.miniservices.InstallListener;

import java.util.UUID;

final class UpdateDownloadListener extends ContextWrapper implements InstallListener {
    final UpdateManager updater;

    public UpdateDownloadListener(UpdateManager updateManager) {
        super(updateManager.service);
        this.updater = updateManager;
    }

    @Override
    public void onEvent(int event, String logMessage) {
    }

    @Override
    public void onTaskState(UUID uuid, int installTaskState, int errorCode) {
    }

    @Override
    public void onTaskProgress(UUID uuid, int packageId, int state, long bytesReceived, long bytesTotal, byte flags) {
    }
}
