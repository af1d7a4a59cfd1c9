package bravoro.sbrc.gesture;

import bravoro.sbrc.Copyable;

/**
 * Accelerometer data.
 */
public final class Accelerometer extends Copyable {

    /**
     * Acceleration on each axis.
     */
    public float x;
    public float y;
    public float z;

    @Override
    public final Copyable copy() {
        // Returns a separate instance built by duplicate, so changing the copy never touches this
        // object's fields.
        return this.duplicate();
    }

    /**
     * Creates a copy of this {@link Accelerometer}.
     *
     * @return new instance of {@link Accelerometer} whose data is same as this object.
     */
    @Override
    public final Object clone() {
        return this.duplicate();
    }

    /**
     * Creates a new {@link Accelerometer}.
     *
     * @return a new {@link Accelerometer}.
     */
    public static Accelerometer obtain() {
        return new Accelerometer();
    }

    private static final ObjectPool pool = new ObjectPool(new Accelerometer[32]);

    /**
     * Copies uuid along with every axis value; a new field must be added here or copies get its
     * default.
     */
    private Accelerometer duplicate() {
        Accelerometer copy = new Accelerometer();
        copy.uuid = this.uuid;
        copy.x = this.x;
        copy.y = this.y;
        copy.z = this.z;
        return copy;
    }

    @Override
    public final String toString() {
        return "Accelerometer(" + x + ", " + y + ", " + z + "; " + uuid + ")";
    }
}
