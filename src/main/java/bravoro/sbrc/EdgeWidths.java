/*
 * Holds four fixed edge widths in immutable presets; TouchInputHandler picks one preset by screen
 * diagonal, and a touch closer to a side than that side's width can start an edge gesture there.
 */
package bravoro.sbrc;

/**
 * Defines four edge widths.
 *
 * Used for determining the requirements of an edge gesture.
 */
final class EdgeWidths {
    /**
     * Only LARGE differs per side: its left zone is twice as wide as the other three.
     */
    public static final EdgeWidths LARGE = new EdgeWidths(40F, 20F, 20F, 20F);
    public static final EdgeWidths MEDIUM = new EdgeWidths(25F, 15F, 15F, 15F);
    public static final EdgeWidths SMALL = new EdgeWidths(15F, 15F, 15F, 15F);
    public static final EdgeWidths DEFAULT = new EdgeWidths(20F, 20F, 20F, 20F);

    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    private EdgeWidths(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override public final String toString() {
        return new StringBuilder("EdgeWidths{left=").append(left).append(", top=").append(top).append(", right=").append(right).append(", bottom=").append(bottom).append("}").toString();
    }
}
