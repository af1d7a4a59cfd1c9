/*
 * Receiving side of RightMenuCallback. Subclasses implement onItemClicked, and onTransact unpacks
 * incoming transactions into that call.
 */
package bravoro.sbrc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RightMenuCallbackStub extends Binder implements RightMenuCallback
{
    private static final String DESCRIPTOR = "bravoro.sbrc.IRightMenuCallback";
    public RightMenuCallbackStub()
    {
        // Registering under DESCRIPTOR lets queryLocalInterface hand this object straight to
        // callers in the same process.
        this.attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Cast an IBinder object into a RightMenuCallback.
     * @param binder
     *            The IBinder object of remote service.
     */
    public static RightMenuCallback asInterface(IBinder binder)
    {
        if (binder == null)
            return null;

        // A stub in the same process is returned directly. Any other binder is wrapped in a proxy
        // that sends transactions.
        IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
        if ((iInterface != null) && (iInterface instanceof RightMenuCallback))
            return (RightMenuCallback) iInterface;
        else
            return new RightMenuCallbackProxy(binder);
    }
    
    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
        case INTERFACE_TRANSACTION:
        {
            // Answers the standard descriptor query.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        case 1: // onItemClicked
        {
            // A parcel whose interface token differs from DESCRIPTOR is rejected. Code 1 arrives
            // one-way from the proxy, so nothing is written to reply.
            data.enforceInterface(DESCRIPTOR);
            onItemClicked(data.readInt());
            return true;
        }
        
        default:
            return super.onTransact(code, data, reply, flags);
        }
    }
}
