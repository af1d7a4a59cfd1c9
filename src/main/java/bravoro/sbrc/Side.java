package bravoro.sbrc;

/**
 * Left or right side.
 */
public enum Side {
    kLeft("left"), kRight("right");

    /**
     * Lowercase name of the side, fixed per constant.
     */
    public final String value;

    Side(String value) {
        this.value = value;
    }
}
