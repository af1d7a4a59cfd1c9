/*
 * Acts as the client factory for mini services: newClient builds a MiniService, points it at this
 * host and sets its landscape flag to the host's visibility. When a client connects, registerUuid
 * asks the service for a 120 by 120 avatar and remembers the request id. onBitmapData later
 * matches that id, decodes the bytes and hands the bitmap to the client, and openForDevice passes
 * that bitmap to the payment dialog.
 */
package bravoro.sbrc.miniservices;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.util.SparseArray;

import bravoro.sbrc.ClientFactory;
import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.Identity;
import bravoro.sbrc.RightMenu;
import bravoro.sbrc.SbrcClient;
import bravoro.sbrc.DeviceClient;
import bravoro.sbrc.ui.menu.MenuHandler;
import bravoro.sbrc.ui.payment.PaymentDialogActivity;

import java.lang.reflect.Method;
import java.util.UUID;

public class ServiceHost extends ClientFactory {
    private boolean visible;
    public Method isMuteMethod = null;
    public Method setMuteMethod = null;
    public MenuHandler menu;
    public AudioManager audioManager;
    public BaseServiceNative service;

    public String title = "";

    private RightMenu rightMenu = RightMenu.none();
    /**
     * Maps avatar request ids to device UUIDs between registerUuid and onBitmapData; an entry is
     * removed only when non-null data arrives for its id.
     */
    private final SparseArray pendingUuids = new SparseArray();

    public MenuHandler getMenu() {
        return menu;
    }

    public Context getContext() {
        return service.getContext();
    }

    public void onEnabledChanged(boolean isEnabled) {
    }

    public void onShownChanged(boolean isShown) {
    }

    void setShown(boolean isShown) {
        onShownChanged(isShown);
    }

    public int getType() {
        return 8;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public final DeviceClient newClient() {
        MiniService client = newService();
        // A visible host starts its clients in landscape layout.
        client.setLandscape(visible);
        client.serviceHost = this;
        return client;
    }

    @Override
    public Object handOver(DeviceClient client, Identity identity, ClientFactory factory) {
        return client;
    }

    @Override
    public DeviceClient createClient(Identity identity, ClientFactory factory, SbrcClient session,
            Object oldClient) {
        MiniService client = (MiniService) oldClient;
        // Shows the connecting device the interface mode built from the client's landscape flag.
        session.showInterface(identity.deviceId, client.layoutController.createMode(client.landscape));
        return client;
    }

    public MiniService newService() {
        return new MiniService();
    }

    public int onBitmapData(BaseServiceNative service, int requestId, int status, int type,
            byte[] bitmap) {
        if (bitmap != null) {
            UUID uuid = (UUID) pendingUuids.get(requestId);
            if (uuid != null) {
                pendingUuids.remove(requestId);
                MiniService client = this.service.getClient(uuid.getMostSignificantBits(),
                        uuid.getLeastSignificantBits());
                if (client != null) {
                    // decodeByteArray returns null for data it cannot decode, and setBitmap then
                    // still marks the bitmap as loaded.
                    client.setBitmap(BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length));
                }
            }
        }
        // Runs for every response, including null data or an id not in pendingUuids, so the
        // payment dialog learns of each reply.
        PaymentDialogActivity.onAsyncResponse(requestId);
        return requestId;
    }

    public boolean openForDevice(ISbrcServiceCallback listener, long mostSigId, long leastSigId, String description) {
        UUID uuid = new UUID(mostSigId, leastSigId);
        Identity identity = service.getIdentity(uuid);
        if (identity == null) {
            return false;
        }
        MiniService client = service.getClient(mostSigId, leastSigId);
        // Returns false without starting the dialog if either the identity or the client for the
        // id is unknown.
        return client == null ? false : PaymentDialogActivity.start(service, listener, mostSigId,
                leastSigId, description, this, client.bitmap, identity.nickname);
    }

    public void setRightMenu(RightMenu menu, String name) {
        this.rightMenu = menu;
        this.title = name;
    }

    public RightMenu getRightMenu() {
        return rightMenu;
    }

    public String getTitle() {
        return title;
    }

    void registerUuid(UUID uuid) {
        int requestId = this.service.requestAvatar(this.service.getListener(),
                uuid.getMostSignificantBits(), uuid.getLeastSignificantBits(), Long.MAX_VALUE,
                120, 120, 0);
        // The id returned by requestAvatar is the key onBitmapData later looks up.
        pendingUuids.append(requestId, uuid);
    }
}
