package bravoro.sbrc.miniservices;

import java.util.UUID;

/**
 * InstallListener receives the events and progress of app installs.
 */
public interface InstallListener {
    /**
     * Notifies the client of a task state.
     *
     * @param deviceId The phone that asked for the install.
     * @param replyKey The key of the phone's request.
     * @param taskState The state of the task.
     */
    void onTaskState(UUID deviceId, int replyKey, int taskState);

    /**
     * Notifies the client of the progress of the task.
     *
     * @param deviceId The phone that asked for the install.
     * @param replyKey The key of the phone's request.
     * @param status The status code of the task.
     * @param progress Contains the number of bytes received so far.
     * @param total Contains the total number of bytes expected.
     * @param state 0 while downloading, 1 when installing, 2 when done.
     */
    void onTaskProgress(UUID deviceId, int replyKey, int status, long progress, long total, byte state);

    /**
     * Notifies the client that the given event occurred regarding the given package.
     * @param event The event identifier, e.g. 4 when an install task is started or 6 when its APK is about to be installed.
     * @param packageName The package the event concerns.
     */
    void onEvent(int event, String packageName);
}
