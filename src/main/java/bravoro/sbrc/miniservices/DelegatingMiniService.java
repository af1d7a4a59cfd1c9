/*
 * Wraps a MiniService and forwards session, orientation, connection, key and bitmap calls to it.
 * Session, orientation and connection calls run the inherited code first, so the wrapper keeps its
 * own state as well. Key and bitmap calls go only to the wrapped instance.
 */
package bravoro.sbrc.miniservices;

import android.graphics.Bitmap;

import bravoro.sbrc.Identity;
import bravoro.sbrc.SbrcClient;
import bravoro.sbrc.SessionEvent;
import bravoro.sbrc.client.RemoteKey;

/**
 * DelegatingMiniService extends MiniService to forward its calls to another instance.
 *
 */
public class DelegatingMiniService extends MiniService {
    public final MiniService delegate;

    public DelegatingMiniService(MiniService delegate) {
        this.delegate = delegate;
        // Starts with the delegate's host; ServiceHost.newClient may later replace it with the
        // host that created the wrapper.
        this.serviceHost = delegate.serviceHost;
        // Calls super.setLandscape here because this class's override would also push the value
        // back into the delegate.
        super.setLandscape(delegate.landscape);
    }

    @Override
    public final void setLandscape(boolean landscape) {
        super.setLandscape(landscape);
        delegate.setLandscape(landscape);
    }

    @Override
    public void handleKey(RemoteKey key) {
        delegate.handleKey(key);
    }

    @Override
    public final void onClientConnected(Identity identity) {
        super.onClientConnected(identity);
        delegate.onClientConnected(identity);
    }

    @Override
    public final void onIdentityChanged(Identity oldIdentity, Identity newIdentity) {
        super.onIdentityChanged(oldIdentity, newIdentity);
        delegate.onIdentityChanged(oldIdentity, newIdentity);
    }

    @Override
    public final void onClientDisconnected(Identity identity, SessionEvent reason) {
        super.onClientDisconnected(identity, reason);
        delegate.onClientDisconnected(identity, reason);
    }

    @Override
    public final void setSession(SbrcClient session) {
        super.setSession(session);
        delegate.setSession(session);
    }

    @Override
    public final void setBitmap(Bitmap bitmap) {
        delegate.setBitmap(bitmap);
    }
}
