package bravoro.sbrc.gesture;

/**
 * Phase of the touch event to which this gesture corresponds to.
 */
public enum TouchPhase {
    /**
     * Unknown touch phase.
     */
    kUnknown,

    /**
     * Touch gesture starts.
     */
    kBegin,

    /**
     * Touch moves.
     */
    kMove,

    /**
     * Touch gesture ends.
     */
    kEnd,

    /**
     * Touch is canceled.
     */
    kCanceled;

    /**
     * Returns {@link TouchPhase} represented by the given value.
     *
     * @param value integer value.
     * @return {@link TouchPhase} object represents the given value, or {@link #kUnknown} if none does.
     */
    public static TouchPhase fromValue(int value) {
        // Only 1 to 4 map to a phase; 0 and every other value are kUnknown.
        switch (value) {
            case 1:
                return kBegin;
            case 2:
                return kMove;
            case 3:
                return kEnd;
            case 4:
                return kCanceled;
            default:
                return kUnknown;
        }
    }
}
