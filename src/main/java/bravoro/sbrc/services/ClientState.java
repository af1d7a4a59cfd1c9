package bravoro.sbrc.services;

import bravoro.sbrc.RightMenu;

/**
 * What a bound app left behind in saveState, given back on its next restoreState.
 */
final class ClientState {
    final byte[] keyStates;
    final RightMenu rightMenu;
    final byte flags;

    ClientState(final byte[] keyStates, final RightMenu rightMenu, final byte flags) {
        this.keyStates = keyStates;
        this.rightMenu = rightMenu;
        this.flags = flags;
    }
}
