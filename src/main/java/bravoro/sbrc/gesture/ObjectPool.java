package bravoro.sbrc.gesture;

/**
 * Fixed-size storage of gesture objects.
 */
final class ObjectPool {
    /** Internal storage for our objects. */
    private final Object[] items;
    /** Index of the last slot of the storage. */
    private int index = -1;

    /**
     * Class constructor.
     *
     * @param items The actual object storage, or in other words: the maximum number of available
     *            objects.
     */
    public ObjectPool(Object[] items) {
        // The given array itself is stored, not a copy.
        this.items = items;
        // A 32-slot array gives index 31; an empty array leaves -1.
        this.index = items.length - 1;
    }
}
