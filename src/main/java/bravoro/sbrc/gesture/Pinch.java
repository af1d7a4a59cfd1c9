package bravoro.sbrc.gesture;

import bravoro.sbrc.Copyable;

/**
 * Pinch gesture data.
 */
public final class Pinch extends Copyable {

    /**
     * Fingers close each other together.
     */
    public int x;
    public int y;
    public float scale;
    public int pointerCount;
    public int fingerCount;
    public int pointerId;
    public TouchPhase state;

    @Override
    public final Copyable copy() {
        return this.duplicate();
    }

    /**
     * Creates a copy of this {@link Pinch} instance.
     *
     * @return new instance of {@link Pinch} whose data is same as this instance.
     */
    @Override
    public final Object clone() {
        return this.duplicate();
    }

    /**
     * Creates a new {@link Pinch}.
     *
     * @return a new {@link Pinch}.
     */
    public static Pinch obtain() {
        // Each call returns a new instance with zeroed numbers and a null state.
        return new Pinch();
    }

    private static final ObjectPool pool = new ObjectPool(new Pinch[32]);

    /**
     * Copies all seven fields and uuid; pointerCount and fingerCount are kept apart, so neither is
     * derived from the other.
     */
    private Pinch duplicate() {
        final Pinch copy = new Pinch();
        copy.uuid = this.uuid;
        copy.x = this.x;
        copy.y = this.y;
        copy.scale = this.scale;
        copy.pointerCount = this.pointerCount;
        copy.fingerCount = this.fingerCount;
        copy.pointerId = this.pointerId;
        copy.state = this.state;
        return copy;
    }
}
