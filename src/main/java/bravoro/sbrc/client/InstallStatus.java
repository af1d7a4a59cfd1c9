package bravoro.sbrc.client;

/**
 * Status of installation.
 */
public enum InstallStatus {
    /**
     * App installation is downloading.
     */
    kDownloading,

    /**
     * App installation is installing.
     */
    kInstalling,

    /**
     * App installation is finished.
     */
    kFinished;

    static InstallStatus fromCode(byte code) {
        // Codes 0 to 2 follow the declaration order; any other byte returns null rather than
        // throwing.
        switch (code) {
            case 0:
                return kDownloading;
            case 1:
                return kInstalling;
            case 2:
                return kFinished;
            default:
                return null;
        }
    }
}
