package bravoro.sbrc.client;

/**
 * Status of media played by the player. The code sent to the phone is the ordinal.
 */
public enum MediaStatus {
    kUnknown,
    kPlaying,
    kPaused,
    kStopped,
    kCompleted,
    kError;

    public static MediaStatus valueOf(byte code) {
        // Codes follow the declaration order; any other byte is kUnknown.
        final MediaStatus[] statuses = values();
        return code >= 0 && code < statuses.length ? statuses[code] : kUnknown;
    }
}
