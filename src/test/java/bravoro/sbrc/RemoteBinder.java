package bravoro.sbrc;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Another process's end of a binder: it has no local interface, so callers parcel each call. */
public final class RemoteBinder extends Binder {
    private final IBinder target;

    public RemoteBinder(IBinder target) {
        this.target = target;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return target.transact(code, data, reply, flags);
    }
}
