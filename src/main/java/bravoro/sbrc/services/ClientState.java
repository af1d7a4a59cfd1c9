package bravoro.sbrc.services;

import bravoro.sbrc.RightMenu;

/**
 * What a bound app left behind in removeIdentity, given back on its next getIdentitiesByIds.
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
