package bravoro.sbrc.gesture;

import bravoro.sbrc.Copyable;

/**
 * Pan gesture data.
 */
public final class Pan extends Copyable {

    /**
     * Finger touches screen and moves.
     */
    public float absX;
    public float absY;
    public float relX;
    public float relY;
    public float deltaX;
    public float deltaY;
    public int fingerIndex;
    public int fingerCount;
    public TouchPhase state;

    @Override
    public final Copyable copy() {
        return this.duplicate();
    }

    /**
     * Creates a copy of this {@link Pan} instance.
     *
     * @return new instance of {@link Pan} whose data is same as this instance.
     */
    @Override
    public final Object clone() {
        return this.duplicate();
    }

    /**
     * Creates a new {@link Pan}.
     *
     * @return a new {@link Pan}.
     */
    public static Pan obtain() {
        // Each call returns a new instance with zeroed numbers and a null state.
        return new Pan();
    }

    private static final ObjectPool pool = new ObjectPool(new Pan[32]);

    /**
     * Copies all nine fields plus uuid; state is an enum constant, so sharing it needs no deeper
     * copy.
     */
    private Pan duplicate() {
        Pan copy = new Pan();
        copy.uuid = this.uuid;
        copy.absX = this.absX;
        copy.absY = this.absY;
        copy.relX = this.relX;
        copy.relY = this.relY;
        copy.deltaX = this.deltaX;
        copy.deltaY = this.deltaY;
        copy.fingerIndex = this.fingerIndex;
        copy.fingerCount = this.fingerCount;
        copy.state = this.state;
        return copy;
    }

    @Override
    public final String toString() {
        // Pairs print as abs, rel and delta, then finger index and count, then the touch phase.
        return "Pan(abs:" + absX + "," + absY + ", rel:" + relX + "," + relY + ", dxy:" + deltaX + "," + deltaY + ", finger:" + fingerIndex + "," + fingerCount + ", " + state + "; " + uuid + ")";
    }
}
