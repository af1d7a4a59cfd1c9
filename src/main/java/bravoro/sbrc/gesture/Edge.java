package bravoro.sbrc.gesture;

/**
 * Represents edges of an element which the gesture happens over.
 */
public enum Edge {
    /**
     * No edge.
     */
    kNone(0),

    /**
     * Top edge.
     */
    kTop(1),

    /**
     * Left edge.
     */
    kLeft(2),

    /**
     * Bottom edge.
     */
    kBottom(4),

    /**
     * Right edge.
     */
    kRight(8);

    /**
     * Values are single bits (1, 2, 4, 8), with zero meaning no edge.
     */
    private final int value;

    Edge(int value) {
        this.value = value;
    }

    /**
     * Returns {@link Edge} represented by given value.
     *
     * @param value integer value.
     * @return {@link Edge} object represents the given value, or {@code null} if none does.
     */
    public static Edge fromValue(int value) {
        // Only single values map to an edge; a combination such as 3 (top plus left) returns null.
        switch (value) {
            case 0:
                return kNone;
            case 1:
                return kTop;
            case 2:
                return kLeft;
            case 4:
                return kBottom;
            case 8:
                return kRight;
            default:
                return null;
        }
    }
}
