/*
 * Handles bind results for SbrcClient. On connect it stores the service proxy, fetches the
 * identities already connected while passing the client's listener, then sends the name and icon;
 * after that it runs the one deferred action and registers each returned identity. Disconnect only
 * clears the service.
 */
package bravoro.sbrc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class ServiceConnectionHandler implements ServiceConnection {
    final SbrcClient owner;

    ServiceConnectionHandler(SbrcClient owner) {
        this.owner = owner;
    }

    @Override public final void onServiceConnected(ComponentName className, IBinder service) {
        // Setup order: fetch identities with the listener, then send name and icon. Any
        // RemoteException leaves service null and skips the rest.
        owner.service = SbrcServiceStub.asInterface(service);
        final SbrcClient client = owner;
        final Identity[] res;
        try {
            res = client.service.getIdentities(client.listener);
            client.service.setName(client.name);
            client.service.setIcon(client.icon);
        } catch (RemoteException e) {
            client.service = null;
            return;
        }
        // The deferred action, such as a ShowModeTask queued before binding, runs once and is
        // cleared afterwards.
        if (client.pendingAction != null) {
            client.pendingAction.run();
            client.pendingAction = null;
        }
        if (res != null) {
            // Local client initialization.
            for (Identity c : res) {
                client.registerIdentity(c);
            }
        }
    }

    @Override public final void onServiceDisconnected(ComponentName name) {
        owner.service = null;
    }
}
