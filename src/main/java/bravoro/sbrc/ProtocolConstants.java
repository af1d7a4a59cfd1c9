package bravoro.sbrc;

/**
 * Subscription priorities shared with the native server. Callers pass each value minus one.
 */
public final class ProtocolConstants {
    public static final int PRIORITY_DEFAULT = 1;
    public static final int PRIORITY_PASSIVE = 2;
    public static final int DEFAULT_REGION = PRIORITY_DEFAULT;
}
