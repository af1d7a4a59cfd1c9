/*
 * Keeps one ClientEntry per device UUID and drives the DeviceClient lifecycle. addClient stores an
 * entry, builds its client from clientFactory, binds session and fires onClientConnected.
 * removeClient drops the entry, fires onClientDisconnected and unbinds the client. updateIdentity
 * swaps in a new Identity and fires onIdentityChanged. session and clientFactory are read only
 * when addClient runs, so they must be set first; an entry added while no factory is set keeps a
 * null client.
 */
package bravoro.sbrc;

import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientRegistry
{
    public final ConcurrentHashMap<UUID, ClientEntry> clients = new ConcurrentHashMap<>();
    
    public SbrcClient session;
    public ClientFactory clientFactory;
    
    /**
     * Returns null both for an unknown device and for an entry whose client was never created.
     */
    public final DeviceClient getClient(final UUID uuid)
    {
        final ClientEntry entry;
        
        entry = clients.get(uuid);
        return(entry == null) ? null : entry.client;
    }
    
    public final void addClient(final Identity identity)
    {
        final ClientEntry newEntry;
        final ClientEntry oldEntry;
        newEntry = new ClientEntry();
        newEntry.identity = identity;
        
        // 同一设备重新连接时替换旧条目，并通知旧客户端
        oldEntry = clients.put(identity.deviceId, newEntry);
        if (  oldEntry != null
           && oldEntry.client != null )
        {
            oldEntry.client.onClientDisconnected(oldEntry.identity, SessionEvent.kLocalReconnect);
            oldEntry.client.setSession(null);
        }
        
        if (clientFactory != null)
        {
            if (oldEntry != null )
            {
                newEntry.client = clientFactory.newClient();
            }
            else
            {
                newEntry.client = clientFactory.newClient();
            }
        }
        else
        {
            Log.w("SBRC", "Warning: Client connected before a factory is set.");
        }
        
        // The session is bound before onClientConnected so the callback can already use it.
        if (newEntry.client != null)
        {
            newEntry.client.setSession(session);
            newEntry.client.onClientConnected(identity);
        }
    }
    
    public final void removeClient(final UUID deviceId, final SessionEvent reason)
    {
        ClientEntry entry;
        // Nothing is notified for an unknown deviceId or for an entry that has no client.
        entry = clients.remove(deviceId);
        if (  entry != null 
           && entry.client != null )
        {
            entry.client.onClientDisconnected(entry.identity, reason);
            // Each entry has its own client, so the leaving one loses its session at once.
            entry.client.setSession(null);
        }
    }
    
    public final void updateIdentity(final UUID deviceId, final UUID newUserId, final String newName)
    {
        Identity oldIdentity;
        ClientEntry entry;
        
        entry = clients.get(deviceId);
        if (entry != null)
        {
            oldIdentity = entry.identity;
            // The map stays keyed by deviceId, and the new user id lives only inside the Identity.
            entry.identity = new Identity(deviceId, newUserId, newName);
            
            if (entry.client != null)
            {
                entry.client.onIdentityChanged(oldIdentity, entry.identity);
            }
        }
    }
}
