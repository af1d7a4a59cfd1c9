/*
 * Tracks one registered callback client for ClientRegistry: its binder interface, the calling
 * process id and any saved data, and it unregisters itself from its registry when that binder's
 * process dies.
 */
package bravoro.sbrc.services;

import android.os.IBinder;
import android.os.IInterface;

final class ClientRecord implements IBinder.DeathRecipient {
    final ClientRegistry owner;

    public final IInterface client;
    public Object data;
    public int pid;

    public ClientRecord(final ClientRegistry owner, final IInterface client, final int pid) {
        this.owner = owner;
        this.client = client;
        this.data = null;
        this.pid = pid;
    }

    @Override
    public final void binderDied() {
        // The binder is already dead here, so unregister is told not to unlink the death
        // recipient.
        owner.unregister(this.client, false);
    }
}
