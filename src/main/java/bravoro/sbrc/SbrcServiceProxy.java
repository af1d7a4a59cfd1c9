/*
 * Client side of ISbrcService used when the service runs in another process. Each method builds a
 * parcel through one of the obtain helpers, which always write the interface token first and may
 * add a callback binder or a device id pair. It then writes its own arguments and hands the parcel
 * to call, which transacts, checks for a remote exception and recycles what it owns. callVoid and
 * callInt cover replies that are empty or a single int; the others read their own result and
 * recycle the reply in a finally block.
 */
package bravoro.sbrc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sending side of ISbrcService for a service in another process. Each call writes the token and
 * then its arguments in the order SbrcServiceStub reads them, under the Stub's codes.
 */
final class SbrcServiceProxy implements ISbrcService {
    /**
     * Must equal the descriptor the stub checks with enforceInterface, or every call is rejected
     * there.
     */
    private static final String DESCRIPTOR = "bravoro.sbrc.ISbrcService";
    private final IBinder remote;

    SbrcServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        // Returns the remote binder, not this proxy, so callers can link to its death or pass it
        // on.
        return remote;
    }

    /**
     * The token goes first in every parcel, before any argument.
     */
    private static Parcel obtain() {
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * A null handle is sent as a null binder, so the stub reads null for it.
     */
    private static Parcel obtain(ISbrcServiceCallback handle) {
        final Parcel data = obtain();
        data.writeStrongBinder(handle == null ? null : handle.asBinder());
        return data;
    }

    /**
     * Device ids travel as the high long then the low long.
     */
    private static Parcel obtain(long msb, long lsb) {
        final Parcel data = obtain();
        data.writeLong(msb);
        data.writeLong(lsb);
        return data;
    }

    /**
     * Sends data and recycles it. The caller reads and recycles the returned reply.
     */
    private Parcel call(int code, Parcel data) throws RemoteException {
        // Flags 0 make the call synchronous, so the reply is complete when transact returns.
        final Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // Rethrows any exception the stub wrote into the reply instead of returning a reply
            // with no result.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            // On failure no caller receives the reply, so it is recycled here before rethrowing.
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is recycled on success and failure alike, so callers never
            // recycle data themselves.
            data.recycle();
        }
    }

    private void callVoid(int code, Parcel data) throws RemoteException {
        // The reply holds only the exception header, so it is recycled at once.
        call(code, data).recycle();
    }

    private int callInt(int code, Parcel data) throws RemoteException {
        final Parcel reply = call(code, data);
        try {
            // The reply is recycled even if reading the int throws.
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public Identity[] getIdentities(ISbrcServiceCallback handle) throws RemoteException {
        final Parcel reply = call(SbrcServiceStub.TRANSACTION_getIdentities, obtain(handle));
        try {
            // The array is read with Identity.CREATOR, the layout the stub writes.
            return (Identity[]) reply.createTypedArray(Identity.CREATOR);
        } finally {
            reply.recycle();
        }
    }

    @Override
    public Identity[] restoreState(ISbrcServiceCallback handle, int[] ids) throws RemoteException {
        final Parcel data = obtain(handle);
        // The array is written after the handle, the order the stub reads them.
        data.writeIntArray(ids);
        final Parcel reply = call(SbrcServiceStub.TRANSACTION_restoreState, data);
        try {
            final Identity[] result = (Identity[]) reply.createTypedArray(Identity.CREATOR);
            // The stub writes ids back after the identities, and readIntArray fills the caller's
            // array in place; Parcel throws if the returned length differs from ids.length.
            reply.readIntArray(ids);
            return result;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void saveState(ISbrcServiceCallback handle) throws RemoteException {
        callVoid(SbrcServiceStub.TRANSACTION_saveState, obtain(handle));
    }

    @Override
    public void setName(String name) throws RemoteException {
        final Parcel data = obtain();
        data.writeString(name);
        callVoid(SbrcServiceStub.TRANSACTION_setName, data);
    }

    @Override
    public void setIcon(byte[] icon) throws RemoteException {
        final Parcel data = obtain();
        data.writeByteArray(icon);
        callVoid(SbrcServiceStub.TRANSACTION_setIcon, data);
    }

    @Override
    public void enableMultipleTapDelay(boolean enable) throws RemoteException {
        final Parcel data = obtain();
        // A boolean crosses as an int, 1 for true and 0 for false.
        data.writeInt(enable ? 1 : 0);
        callVoid(SbrcServiceStub.TRANSACTION_enableMultipleTapDelay, data);
    }

    @Override
    public void setLongPressDuration(long durationMs) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(durationMs);
        callVoid(SbrcServiceStub.TRANSACTION_setLongPressDuration, data);
    }

    @Override
    public void setSwipeDistance(int distance) throws RemoteException {
        final Parcel data = obtain();
        data.writeInt(distance);
        callVoid(SbrcServiceStub.TRANSACTION_setSwipeDistance, data);
    }

    @Override
    public void enableMultipleTapDelayForDevice(long devMsb, long devLsb, boolean enable) throws RemoteException {
        // Same layout as obtain(devMsb, devLsb): the token, then the high and low halves of the
        // device id.
        final Parcel data = obtain();
        data.writeLong(devMsb);
        data.writeLong(devLsb);
        data.writeInt(enable ? 1 : 0);
        callVoid(SbrcServiceStub.TRANSACTION_enableMultipleTapDelayForDevice, data);
    }

    @Override
    public void setLongPressDurationForDevice(long devMsb, long devLsb, long durationMs) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(devMsb);
        data.writeLong(devLsb);
        data.writeLong(durationMs);
        callVoid(SbrcServiceStub.TRANSACTION_setLongPressDurationForDevice, data);
    }

    @Override
    public void setSwipeDistanceForDevice(long devMsb, long devLsb, int distance) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(devMsb);
        data.writeLong(devLsb);
        data.writeInt(distance);
        callVoid(SbrcServiceStub.TRANSACTION_setSwipeDistanceForDevice, data);
    }

    @Override
    public void subscribe(int interfaceTypes, int priority) throws RemoteException {
        final Parcel data = obtain();
        data.writeInt(interfaceTypes);
        data.writeInt(priority);
        callVoid(SbrcServiceStub.TRANSACTION_subscribe, data);
    }

    @Override
    public void subscribeForDevice(long devMsb, long devLsb, int interfaceTypes, int priority) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(devMsb);
        data.writeLong(devLsb);
        data.writeInt(interfaceTypes);
        data.writeInt(priority);
        callVoid(SbrcServiceStub.TRANSACTION_subscribeForDevice, data);
    }

    @Override
    public void vibrate() throws RemoteException {
        callVoid(SbrcServiceStub.TRANSACTION_vibrate, obtain());
    }

    @Override
    public void vibrateForDevice(long devMsb, long devLsb) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(devMsb);
        data.writeLong(devLsb);
        callVoid(SbrcServiceStub.TRANSACTION_vibrateForDevice, data);
    }

    @Override
    public int requestAvatar(long devMsb, long devLsb, long mimeTypeId, int queryId, int level, int flags) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(devMsb);
        data.writeLong(devLsb);
        data.writeLong(mimeTypeId);
        data.writeInt(queryId);
        data.writeInt(level);
        data.writeInt(flags);
        // Uses a code separate from the overload that takes a handle, because this parcel has no
        // binder before the device id.
        return callInt(SbrcServiceStub.TRANSACTION_requestAvatarNoHandle, data);
    }

    @Override
    public int requestShare(long devMsb, long devLsb, long mimeTypeId, int level, int flags1, int flags2, byte[] bytes) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(devMsb);
        data.writeLong(devLsb);
        data.writeLong(mimeTypeId);
        data.writeInt(level);
        data.writeInt(flags1);
        data.writeInt(flags2);
        data.writeByteArray(bytes);
        // Like requestAvatar, this overload has no handle and uses its own code; the byte array
        // goes last.
        return callInt(SbrcServiceStub.TRANSACTION_requestShareNoHandle, data);
    }

    @Override
    public void disconnect(long devMsb, long devLsb) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(devMsb);
        data.writeLong(devLsb);
        callVoid(SbrcServiceStub.TRANSACTION_disconnect, data);
    }

    @Override
    public int getVersion(long devMsb, long devLsb) throws RemoteException {
        // The int comes back as the stub wrote it; this proxy does not interpret it.
        return callInt(SbrcServiceStub.TRANSACTION_getVersion, obtain(devMsb, devLsb));
    }

    @Override
    public int getPlatform(long devMsb, long devLsb) throws RemoteException {
        return callInt(SbrcServiceStub.TRANSACTION_getPlatform, obtain(devMsb, devLsb));
    }

    @Override
    public int getScreenSize(long devMsb, long devLsb) throws RemoteException {
        return callInt(SbrcServiceStub.TRANSACTION_getScreenSize, obtain(devMsb, devLsb));
    }

    @Override
    public String getFeatures(long devMsb, long devLsb) throws RemoteException {
        final Parcel reply = call(SbrcServiceStub.TRANSACTION_getFeatures, obtain(devMsb, devLsb));
        try {
            // A null string written by the stub is read back as null.
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void setUserInterfaceMode(byte button0, byte button1, byte button2, byte button3, byte rows, byte columns, boolean needsKeyboard) throws RemoteException {
        final Parcel data = obtain();
        data.writeByte(button0);
        data.writeByte(button1);
        data.writeByte(button2);
        data.writeByte(button3);
        data.writeByte(rows);
        data.writeByte(columns);
        // Six single bytes precede the keyboard flag, which takes a full int.
        data.writeInt(needsKeyboard ? 1 : 0);
        callVoid(SbrcServiceStub.TRANSACTION_setUserInterfaceMode, data);
    }

    @Override
    public void setUserInterfaceModeForDevice(long devMsb, long devLsb, byte button0, byte button1, byte button2, byte button3, byte rows, byte columns, boolean needsKeyboard) throws RemoteException {
        // The device id precedes the six bytes and the flag, which otherwise match
        // setUserInterfaceMode.
        final Parcel data = obtain(devMsb, devLsb);
        data.writeByte(button0);
        data.writeByte(button1);
        data.writeByte(button2);
        data.writeByte(button3);
        data.writeByte(rows);
        data.writeByte(columns);
        data.writeInt(needsKeyboard ? 1 : 0);
        callVoid(SbrcServiceStub.TRANSACTION_setUserInterfaceModeForDevice, data);
    }

    @Override
    public int sendItemName(ISbrcServiceCallback handle, long devMsb, long devLsb, long mimeTypeId, String orderId) throws RemoteException {
        // The handle binder comes first, then the device id, the mime type id and the order id
        // string.
        final Parcel data = obtain(handle);
        data.writeLong(devMsb);
        data.writeLong(devLsb);
        data.writeLong(mimeTypeId);
        data.writeString(orderId);
        return callInt(SbrcServiceStub.TRANSACTION_sendItemName, data);
    }

    @Override
    public int sendItemInfo(ISbrcServiceCallback handle, long devMsb, long devLsb, long mimeTypeId, long fingerIndex, long pointerBitmap, int level, String details) throws RemoteException {
        final Parcel data = obtain(handle);
        data.writeLong(devMsb);
        data.writeLong(devLsb);
        data.writeLong(mimeTypeId);
        data.writeLong(fingerIndex);
        data.writeLong(pointerBitmap);
        data.writeInt(level);
        data.writeString(details);
        // The stub reads the two longs after the mime type id, then the int, then the string, in
        // this order.
        return callInt(SbrcServiceStub.TRANSACTION_sendItemInfo, data);
    }

    @Override
    public int requestAvatar(ISbrcServiceCallback handle, long devMsb, long devLsb, long mimeTypeId, int queryId, int level, int flags) throws RemoteException {
        final Parcel data = obtain(handle);
        data.writeLong(devMsb);
        data.writeLong(devLsb);
        data.writeLong(mimeTypeId);
        data.writeInt(queryId);
        data.writeInt(level);
        data.writeInt(flags);
        // Identical layout to the handle-less overload except for the leading binder, so only the
        // code tells the stub which to read.
        return callInt(SbrcServiceStub.TRANSACTION_requestAvatar, data);
    }

    @Override
    public int requestShare(ISbrcServiceCallback handle, long devMsb, long devLsb, long mimeTypeId, int level, int flags1, int flags2, byte[] bytes) throws RemoteException {
        final Parcel data = obtain(handle);
        data.writeLong(devMsb);
        data.writeLong(devLsb);
        data.writeLong(mimeTypeId);
        data.writeInt(level);
        data.writeInt(flags1);
        data.writeInt(flags2);
        data.writeByteArray(bytes);
        // The bytes go last, after the three ints, matching the handle-less overload.
        return callInt(SbrcServiceStub.TRANSACTION_requestShare, data);
    }

    @Override
    public void setRightMenu(RightMenu menu) throws RemoteException {
        final Parcel data = obtain();
        // A presence flag of 1 precedes the menu's fields so the stub knows to build a RightMenu;
        // 0 stands alone.
        if (menu != null) {
            data.writeInt(1);
            menu.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        callVoid(SbrcServiceStub.TRANSACTION_setRightMenu, data);
    }

    @Override
    public int requestStartInputText(ISbrcServiceCallback handle, long devMsb, long devLsb, long mimeTypeId, int startLevel, int endLevel, String mimeType, String initialText) throws RemoteException {
        final Parcel data = obtain(handle);
        data.writeLong(devMsb);
        data.writeLong(devLsb);
        data.writeLong(mimeTypeId);
        data.writeInt(startLevel);
        data.writeInt(endLevel);
        data.writeString(mimeType);
        data.writeString(initialText);
        // Both strings follow the two level ints; either may be null.
        return callInt(SbrcServiceStub.TRANSACTION_requestStartInputText, data);
    }

    @Override
    public void endInputText(long devMsb, long devLsb, int requestId) throws RemoteException {
        // The request id follows the device id and identifies the input request to end.
        final Parcel data = obtain(devMsb, devLsb);
        data.writeInt(requestId);
        callVoid(SbrcServiceStub.TRANSACTION_endInputText, data);
    }
}
