/*
 * Sends a device its interface mode and then subscribes it over the client's service.
 * TouchInputHandler builds the task on connect and runs it at once or leaves it for after binding;
 * a failed subscription triggers a rebind.
 */
package bravoro.sbrc;

import android.os.RemoteException;

import java.util.UUID;

final class ShowModeTask implements Runnable {
    final TouchInputHandler owner;
    final SbrcClient client;
    final UUID uuid;
    final UserInterfaceMode mode;

    ShowModeTask(TouchInputHandler owner, SbrcClient client, UUID uuid, UserInterfaceMode mode) {
        this.owner = owner;
        this.client = client;
        this.uuid = uuid;
        this.mode = mode;
    }

    @Override public final void run() {
        // Shows the mode first, then sends the subscription.
        client.showInterface(uuid, mode);
        try {
            client.service.subscribeForDevice(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits(), 8, ProtocolConstants.PRIORITY_DEFAULT - 1);
        } catch (RemoteException e) {
            client.reconnect();
        }
    }
}
