/*
 * Wraps another ServiceHost so that every service it creates is wrapped in a DelegatingMiniService
 * by the subclass's createWrapper, and unwrapped again on hand-over. Menu, context, title,
 * right-menu and bitmap queries go to the delegate, while visibility is stored in both hosts.
 */
package bravoro.sbrc.miniservices;

import android.content.Context;

import bravoro.sbrc.ClientFactory;
import bravoro.sbrc.Identity;
import bravoro.sbrc.RightMenu;
import bravoro.sbrc.SbrcClient;
import bravoro.sbrc.DeviceClient;
import bravoro.sbrc.ui.menu.MenuHandler;

import java.util.UUID;

public abstract class DelegatingServiceHost extends ServiceHost {
    public final ServiceHost delegate;

    public DelegatingServiceHost(ServiceHost delegate) {
        this.delegate = delegate;
    }

    @Override
    public final MenuHandler getMenu() {
        return delegate.getMenu();
    }

    @Override
    public final Context getContext() {
        return delegate.getContext();
    }

    @Override
    public final MiniService newService() {
        // Asks the delegate for a client through newClient, so the delegate host sets its
        // landscape flag and host before it is wrapped.
        return createWrapper((MiniService) delegate.newClient());
    }

    @Override
    public final DeviceClient createClient(Identity identity, ClientFactory factory,
            SbrcClient session, Object client) {
        return super.createClient(identity, factory, session,
                createWrapper((MiniService) client));
    }

    @Override
    public final Object handOver(DeviceClient client, Identity identity, ClientFactory factory) {
        // Hands over the inner service, so createClient, which wraps whatever it receives, never
        // wraps a wrapper.
        return super.handOver(((DelegatingMiniService) client).delegate, identity, factory);
    }

    @Override
    final void setVisible(boolean visible) {
        super.setVisible(visible);
        delegate.setVisible(visible);
    }

    @Override
    public final void setRightMenu(RightMenu menu, String name) {
        delegate.setRightMenu(menu, name);
    }

    @Override
    public final RightMenu getRightMenu() {
        return delegate.getRightMenu();
    }

    @Override
    public final String getTitle() {
        return delegate.getTitle();
    }

    /**
     * Left empty because the wrapper's connection callbacks reach this host, while the wrapped
     * service's own callbacks register the UUID with the delegate host, so the avatar is requested
     * once.
     */
    @Override
    final void registerUuid(UUID uuid) {
    }

    @Override
    public int onBitmapData(BaseServiceNative service, int requestId, int status, int type,
            byte[] bitmap) {
        return delegate.onBitmapData(service, requestId, status, type, bitmap);
    }

    abstract public DelegatingMiniService createWrapper(MiniService client);
}
