package bravoro.sbrc.gesture;

import bravoro.sbrc.Copyable;

/**
 * Gesture of swipe from an edge of an element to another one.
 */
public final class EdgeSwipe extends Copyable {

    /**
     * Start edge the gesture begins on.
     */
    public Edge startEdge;

    /**
     * End edge the gesture ends on.
     */
    public Edge endEdge;

    @Override
    public final Copyable copy() {
        return this.duplicate();
    }

    /**
     * Creates a copy of this {@link EdgeSwipe} object.
     */
    @Override
    public final Object clone() {
        return this.duplicate();
    }

    /**
     * Creates a new {@link EdgeSwipe}.
     */
    public static EdgeSwipe obtain() {
        return new EdgeSwipe();
    }

    private static final ObjectPool pool = new ObjectPool(new EdgeSwipe[4]);

    /**
     * The copy carries the same uuid and the same Edge constants; enum constants are singletons,
     * so sharing them is enough.
     */
    private EdgeSwipe duplicate() {
        EdgeSwipe copy = new EdgeSwipe();
        copy.uuid = this.uuid;
        copy.startEdge = this.startEdge;
        copy.endEdge = this.endEdge;
        return copy;
    }

    @Override
    public final String toString() {
        // Either edge is null until set and then prints as "null".
        return "EdgeSwipe(" + startEdge + ", " + endEdge + "; " + uuid + ")";
    }
}
