/*
 * Keeps a registry of callback clients keyed by their binder, with at most one marked as current.
 * register links a death recipient and makes the caller current. unregister, run on binder death
 * or remote error, calls onCurrentLost when it drops the current client. updateForPid switches the
 * current client by process id, saving the old client's data through a handler. Every method that
 * touches currentClient is synchronized on the registry, so these changes happen in order.
 */
package bravoro.sbrc.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Pair;

import bravoro.sbrc.util.ResponseHandler;

import java.util.concurrent.ConcurrentHashMap;

abstract class ClientRegistry {
    /**
     * Keyed by IBinder rather than IInterface, because the same remote object can arrive wrapped
     * in different proxy instances that share one binder.
     */
    final ConcurrentHashMap<IBinder, ClientRecord> records;
    IInterface currentClient;

    ClientRegistry() {
        currentClient = null;
        records = new ConcurrentHashMap<IBinder, ClientRecord>();
    }

    /**
     * Returns the data saved for this client, or null on first registration. For example,
     * restoreState casts this return value to its saved ClientState.
     */
    public final synchronized Object register(final IInterface client) throws RemoteException {
        final IBinder clientBinder = client.asBinder();
        ClientRecord record = records.get(clientBinder);
        final int pid = Binder.getCallingPid();

        if (record == null) {
            record = new ClientRecord(this, client, pid);
            // The record is linked before it is stored, so if linkToDeath throws RemoteException
            // the client is never added.
            clientBinder.linkToDeath(record, 0);
            records.put(clientBinder, record);
        } else {
            // A known client that calls again keeps its data but gets the new caller pid, which
            // updateForPid matches against.
            record.pid = pid;
        }

        currentClient = record.client;
        return record.data;
    }

    final synchronized void unregister(final IInterface client, final boolean unlink) {
        final ClientRecord record = records.remove(client.asBinder());

        if (record != null) {
            IBinder binder = record.client.asBinder();

            if (unlink) {
                binder.unlinkToDeath(record, 0);
            }

            // Binders are compared by identity. Only losing the current client triggers
            // onCurrentLost; dropping any other client changes nothing else.
            if (currentClient != null && binder == currentClient.asBinder()) {
                currentClient = null;
                onCurrentLost();
            }
        }
    }

    public final synchronized void setClientData(final IInterface client, final Object data) {
        final IBinder binder = client.asBinder();

        // Saving data for the current client also clears it as current, but without calling
        // onCurrentLost.
        if (currentClient != null && binder == currentClient.asBinder()) {
            currentClient = null;
        }

        final ClientRecord record = records.get(binder);

        if (record != null) {
            record.data = data;
        }
    }

    public final synchronized IInterface getCurrent() {
        return currentClient;
    }

    /**
     * Makes the client of the given process current. The data of the previous current client is
     * replaced by what the data handler returns; the new client and its data go to the client handler.
     */
    public final synchronized void updateForPid(
            final int pid,
            final ResponseHandler dataReceiver,
            final ResponseHandler clientReceiver) {
        if (currentClient != null) {
            final IBinder binder = currentClient.asBinder();
            final ClientRecord oldRecord = records.get(binder);

            if (oldRecord != null) {
                // The same process is already current, so the previous data is neither replaced
                // nor handed on again.
                if (oldRecord.pid == pid) {
                    return;
                }

                oldRecord.data = dataReceiver.process(null);
            }

            currentClient = null;
        }

        // Iteration order of ConcurrentHashMap is unspecified, so if several records share the
        // pid, any one of them may be chosen. If none matches, no client is current and
        // clientReceiver is not called.
        for (final ClientRecord record : records.values()) {
            if (record.pid == pid) {
                currentClient = record.client;
                clientReceiver.process(Pair.create(record.client, record.data));
                break;
            }
        }
    }

    protected abstract void onCurrentLost();
}
