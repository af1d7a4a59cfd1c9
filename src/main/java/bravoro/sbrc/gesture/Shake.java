package bravoro.sbrc.gesture;

import bravoro.sbrc.Copyable;

/**
 * Shake gesture data.
 */
public final class Shake extends Copyable {

    @Override
    public final Copyable copy() {
        return this.duplicate();
    }

    /**
     * Creates a copy of this {@link Shake} instance.
     *
     * @return new instance of {@link Shake} whose contents are equal to this instance.
     */
    @Override
    public final Object clone() {
        return this.duplicate();
    }

    /**
     * Creates a new {@link Shake}.
     *
     * @return a new {@link Shake}.
     */
    public static Shake obtain() {
        return new Shake();
    }

    private static final ObjectPool pool = new ObjectPool(new Shake[2]);

    /**
     * Shake holds no data of its own, so a copy differs from the original only by identity; uuid
     * is carried over.
     */
    private Shake duplicate() {
        Shake copy = new Shake();
        copy.uuid = this.uuid;
        return copy;
    }

    @Override
    public final String toString() {
        return "Shake(" + uuid + ")";
    }
}
