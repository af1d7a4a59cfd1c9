/*
 * Service host that delegates to another host. It refuses every device open request by returning
 * false, and wraps each service it is given in a MenuGestureService bound to the delegate host's
 * menu handler.
 */
package bravoro.sbrc.ui.menu;

import bravoro.sbrc.ISbrcServiceCallback;
import bravoro.sbrc.miniservices.DelegatingMiniService;
import bravoro.sbrc.miniservices.DelegatingServiceHost;
import bravoro.sbrc.miniservices.MiniService;
import bravoro.sbrc.miniservices.ServiceHost;

public final class MenuServiceFactory extends DelegatingServiceHost {

    public MenuServiceFactory(ServiceHost delegate) {
        super(delegate);
    }

    @Override
    public final boolean openForDevice(ISbrcServiceCallback deviceId, long high, long low,
                                          String mediaUrl) {
        return false;
    }

    @Override
    public final DelegatingMiniService createWrapper(MiniService service) {
        return new MenuGestureService(service, delegate.getMenu());
    }
}
