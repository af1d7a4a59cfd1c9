package bravoro.sbrc.client;

/**
 * Installation progress.
 */
public class InstallProgress {
    /**
     * Status of this {@link InstallProgress}.
     */
    public final InstallStatus status;

    /**
     * downloaded file size
     */
    public final long downloaded;

    /**
     * total file size
     */
    public final long totalSize;

    /**
     * Creates new {@link InstallProgress} instance.
     *
     * @param downloaded downloaded file size.
     * @param totalSize total file size.
     * @param status progress status:
     *      0 Downloading;
     *      1 Installing;
     *      2 Finished.
     */
    public InstallProgress(long downloaded, long totalSize, byte status) {
        this.downloaded = downloaded;
        this.totalSize = totalSize;
        // A status byte outside 0 to 2 leaves status null; downloaded and totalSize are stored
        // unchecked.
        this.status = InstallStatus.fromCode(status);
    }
}
