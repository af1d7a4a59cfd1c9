package bravoro.sbrc.ui.menu;

/**
 * Resolution ids of the resolution menu. values()[k] is k + 1, so an index on the wire maps back to
 * its id.
 */
public final class ResolutionIds {
    public static final int BLU_RAY = 1;
    public static final int SUPER_HD = 2;
    public static final int HIGH_DEF = 3;
    public static final int STANDARD_DEF = 4;
    public static final int SMOOTH = 5;

    public static int[] values() {
        return new int[]{BLU_RAY, SUPER_HD, HIGH_DEF, STANDARD_DEF, SMOOTH};
    }
}
