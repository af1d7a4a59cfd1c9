package bravoro.sbrc.gesture;

import bravoro.sbrc.Copyable;

/**
 * Gesture when user keeps pointer down over time.
 */
public final class LongPress extends Copyable {

    /**
     * Position where the long press occurred.
     */
    public int x;
    public int y;

    @Override
    public final Copyable copy() {
        return this.duplicate();
    }

    /**
     * Creates a copy of this {@link LongPress} instance.
     *
     * @return new instance of {@link LongPress} whose data is same as this instance.
     */
    @Override
    public final Object clone() {
        // Builds the copy by hand instead of calling super.clone, so no CloneNotSupportedException
        // can arise.
        return this.duplicate();
    }

    /**
     * Creates a new {@link LongPress}.
     */
    public static LongPress obtain() {
        return new LongPress();
    }

    private static final ObjectPool pool = new ObjectPool(new LongPress[8]);

    /**
     * Copies uuid, x and y into a new object, so later changes to either side stay separate.
     */
    private LongPress duplicate() {
        final LongPress copy = new LongPress();
        copy.uuid = this.uuid;
        copy.x = this.x;
        copy.y = this.y;
        return copy;
    }

    @Override
    public final String toString() {
        return "LongPress(" + this.x + ", " + this.y + ", " + this.uuid + ")";
    }
}
