package bravoro.sbrc.gesture;

import bravoro.sbrc.Copyable;

/**
 * Gesture data of a swipe.
 */
public final class Swipe extends Copyable {

    public int dx;
    public int dy;
    public float velocity;
    public TouchPhase state;

    @Override
    public final Copyable copy() {
        return this.duplicate();
    }

    /**
     * Creates a copy of this {@link Swipe} instance.
     *
     * @return new instance of {@link Swipe} whose data is same as this instance.
     */
    @Override
    public final Object clone() {
        return this.duplicate();
    }

    /**
     * Creates a new {@link Swipe}.
     *
     * @return a new {@link Swipe}.
     */

    public static Swipe obtain() {
        // Each call returns a new instance with dx, dy and velocity at zero and state null.
        return new Swipe();
    }

    private static final ObjectPool pool = new ObjectPool(new Swipe[8]);

    /**
     * Copies dx, dy, velocity, state and uuid; a new field must be added here or copies lose it.
     */
    private Swipe duplicate() {
        Swipe copy = new Swipe();
        copy.uuid = this.uuid;
        copy.dx = this.dx;
        copy.dy = this.dy;
        copy.velocity = this.velocity;
        copy.state = this.state;
        return copy;
    }

    @Override
    public final String toString() {
        return "Swipe(" + dx + ", " + dy + ", " + velocity + ", " + state + ", " + uuid + ")";
    }
}
