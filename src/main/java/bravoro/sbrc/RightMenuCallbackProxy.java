/*
 * Caller-side proxy that packs onItemClicked into a Binder transaction on the remote object.
 */
package bravoro.sbrc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RightMenuCallbackProxy implements RightMenuCallback
{
    private IBinder remote;
    
    RightMenuCallbackProxy(IBinder binder)
    {
        remote = binder;
    }
    
    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

    @Override
    public final void onItemClicked(int index) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("bravoro.sbrc.IRightMenuCallback");
            data.writeInt(index);
            // Code 1 and the interface token must match what RightMenuCallbackStub checks.
            // FLAG_ONEWAY returns without waiting, so no reply parcel is passed.
            remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
            data.recycle();
        }
    }
}
