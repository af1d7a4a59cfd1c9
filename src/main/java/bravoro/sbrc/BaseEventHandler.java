/*
 * Binder base that a bound app subclasses to receive the service's callbacks. The constructor
 * registers the object under the descriptor, so asInterface hands a same-process caller this
 * object directly and wraps any other binder in ServiceCallbackProxy. onTransact checks the token,
 * decodes each code's arguments from the parcel and calls the matching abstract
 * ISbrcServiceCallback method the subclass implements.
 */
package bravoro.sbrc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of ISbrcServiceCallback. Each code reads the types ServiceCallbackProxy writes,
 * in the same order. Only code 15 is two-way and writes a reply.
 */
public abstract class BaseEventHandler extends Binder implements ISbrcServiceCallback {
    /**
     * Must equal the token the sender writes first; enforceInterface rejects a parcel carrying any
     * other token.
     */
    private static final String DESCRIPTOR = "bravoro.sbrc.ISbrcServiceCallback";

    public BaseEventHandler() {
        // After this, queryLocalInterface on this binder returns the object itself, which
        // asInterface relies on.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null gives null; a local binder gives the same object with no parceling; a remote one gives
     * a proxy that writes parcels.
     */
    public static ISbrcServiceCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin instanceof ISbrcServiceCallback) {
            return (ISbrcServiceCallback) iin;
        }
        return new ServiceCallbackProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Answered before enforceInterface, because this system transaction carries no token.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes outside 1 to 17 go to Binder's default handling, which does not run any callback.
        if (code < 1 || code > 17) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                // Code 1 is the older three-argument overload; code 14 adds a type and the device
                // id.
                onAsyncResponse(data.readInt(), data.readInt(), data.createByteArray());
                break;
            case 2:
                // Java evaluates arguments left to right, so the reads run in parameter order and
                // must match the write order exactly.
                onConnect(data.readLong(), data.readLong(), data.readLong(), data.readLong(), data.readString());
                break;
            case 3:
                onDisconnect(data.readLong(), data.readLong(), data.readInt());
                break;
            case 4:
                onTap(data.readLong(), data.readLong(), data.readInt(), data.readInt());
                break;
            case 5:
                // Six floats, then three ints, in parameter order.
                onPan(data.readLong(), data.readLong(), data.readFloat(), data.readFloat(), data.readFloat(),
                        data.readFloat(), data.readFloat(), data.readFloat(), data.readInt(), data.readInt(), data.readInt());
                break;
            case 6:
                onSwipe(data.readLong(), data.readLong(), data.readInt(), data.readInt(), data.readFloat(), data.readInt());
                break;
            case 7:
                onShake(data.readLong(), data.readLong());
                break;
            case 8:
                onEdgeSwipe(data.readLong(), data.readLong(), data.readInt(), data.readInt());
                break;
            case 9:
                onAccelerometer(data.readLong(), data.readLong(), data.readFloat(), data.readFloat(), data.readFloat());
                break;
            case 10:
                // Sixteen floats (three each for acceleration, gravity, gyro and rotation, four
                // for the quaternion), then one byte for accuracy.
                onMotion(data.readLong(), data.readLong(), data.readFloat(), data.readFloat(), data.readFloat(),
                        data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat(),
                        data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat(),
                        data.readFloat(), data.readFloat(), data.readFloat(), data.readByte());
                break;
            case 11:
                onLongPress(data.readLong(), data.readLong(), data.readInt(), data.readInt());
                break;
            case 12:
                onTransform(data.readLong(), data.readLong(), data.readInt(), data.readInt(), data.readFloat(),
                        data.readInt(), data.readInt(), data.readInt(), data.readInt());
                break;
            case 13:
                onIdentityUpdate(data.readLong(), data.readLong(), data.readLong(), data.readLong(), data.readString());
                break;
            case 14:
                onAsyncResponse(data.readInt(), data.readInt(), data.readInt(), data.createByteArray(),
                        data.readLong(), data.readLong());
                break;
            case 15: {
                // writeNoException comes first, so the caller's readException finds no error
                // before it reads the array.
                byte[] result = captureScreen();
                reply.writeNoException();
                reply.writeByteArray(result);
                break;
            }
            case 16: {
                int requestId = data.readInt();
                int queryId = data.readInt();
                int level = data.readInt();
                // A nonzero int means a parcelable body follows; zero means null with no body.
                InputTextInfo info = data.readInt() != 0 ? (InputTextInfo) InputTextInfo.CREATOR.createFromParcel(data) : null;
                // The two device longs sit after the optional body, so they are read only once it
                // has been consumed.
                onInputText(requestId, queryId, level, info, data.readLong(), data.readLong());
                break;
            }
            case 17: {
                long devMsb = data.readLong();
                long devLsb = data.readLong();
                // Same presence flag as code 16, here after the device id.
                UserInterfaceMode mode = data.readInt() != 0 ? (UserInterfaceMode) UserInterfaceMode.CREATOR.createFromParcel(data) : null;
                onForceUserInterfaceMode(devMsb, devLsb, mode);
                break;
            }
        }
        // Returns true for every code from 1 to 17, the one-way ones included.
        return true;
    }
}
