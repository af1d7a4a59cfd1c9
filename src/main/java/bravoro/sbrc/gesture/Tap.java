package bravoro.sbrc.gesture;

import bravoro.sbrc.Copyable;

/**
 * Gesture when pointer down then up without moving (nor triggering other gestures).
 */
public final class Tap extends Copyable {

    /** Position where the tap occurred. */
    public int x;
    public int y;

    @Override
    public final Copyable copy() {
        return this.duplicate();
    }

    /**
     * Creates a copy of this {@link Tap} instance.
     *
     * @return new instance of {@link Tap} whose data is same as this instance.
     */
    @Override
    public final Object clone() {
        // Builds the copy by hand instead of calling super.clone, so no CloneNotSupportedException
        // can arise.
        return this.duplicate();
    }

    /**
     * Creates a new {@link Tap}.
     *
     * @return a new {@link Tap}.
     */

    public static Tap obtain() {
        return new Tap();
    }

    @Override
    public final String toString() {
        return "Tap(" + this.x + ", " + this.y + ", " + this.uuid + ")";
    }

    private static final ObjectPool pool = new ObjectPool(new Tap[8]);

    /**
     * Copies uuid, x and y into a new object, so later changes to either side stay separate.
     */
    private Tap duplicate() {
        final Tap copy = new Tap();
        copy.uuid = this.uuid;
        copy.x = this.x;
        copy.y = this.y;
        return copy;
    }
}
