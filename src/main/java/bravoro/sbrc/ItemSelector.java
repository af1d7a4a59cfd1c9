package bravoro.sbrc;

import bravoro.sbrc.client.RemoteKey;

/**
 * A callback which remembers the remote key chosen by index.
 */
public final class ItemSelector extends IndexCallback {
    /**
     * Indexed by onSelect; the order given here is the order of the indexes.
     */
    private final RemoteKey[] options;
    private RemoteKey selected;

    public ItemSelector(RemoteKey... keys) {
        options = keys;
    }

    @Override public final void onSelect(int selectedIndex) {
        // An index outside options throws ArrayIndexOutOfBoundsException, and selected keeps its
        // previous value.
        selected = options[selectedIndex];
    }
}
