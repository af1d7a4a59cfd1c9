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
        // Shows the mode first, then sends the region.
        client.showInterface(uuid, mode);
        final SbrcClient owner = client;
        final UUID deviceId = uuid;
        final int maxRegionId = ProtocolConstants.DEFAULT_REGION;
        try {
            owner.service.subscribeForDevice(deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits(), 8, maxRegionId - 1);
        } catch (RemoteException e) {
            owner.reconnect();
        }
    }
}
