package bravoro.sbrc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sending side of ISbrcService for a service in another process. Each call writes the token and
 * then its arguments in the order SbrcServiceStub reads them, under the Stub's codes.
 */
final class SbrcServiceProxy implements ISbrcService {
    private static final String DESCRIPTOR = "bravoro.sbrc.ISbrcService";
    private final IBinder remote;

    SbrcServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private static Parcel obtain() {
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    private static Parcel obtain(ClientHandle handle) {
        final Parcel data = obtain();
        data.writeStrongBinder(handle == null ? null : handle.asBinder());
        return data;
    }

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
        final Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private void callVoid(int code, Parcel data) throws RemoteException {
        call(code, data).recycle();
    }

    private int callInt(int code, Parcel data) throws RemoteException {
        final Parcel reply = call(code, data);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public Identity[] getIdentities(ClientHandle handle) throws RemoteException {
        final Parcel reply = call(SbrcServiceStub.TRANSACTION_getIdentities, obtain(handle));
        try {
            return (Identity[]) reply.createTypedArray(Identity.CREATOR);
        } finally {
            reply.recycle();
        }
    }

    @Override
    public Identity[] getIdentitiesByIds(ClientHandle handle, int[] ids) throws RemoteException {
        final Parcel data = obtain(handle);
        data.writeIntArray(ids);
        final Parcel reply = call(SbrcServiceStub.TRANSACTION_getIdentitiesByIds, data);
        try {
            final Identity[] result = (Identity[]) reply.createTypedArray(Identity.CREATOR);
            reply.readIntArray(ids);
            return result;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void removeIdentity(ClientHandle handle) throws RemoteException {
        callVoid(SbrcServiceStub.TRANSACTION_removeIdentity, obtain(handle));
    }

    @Override
    public void setName(String name) throws RemoteException {
        final Parcel data = obtain();
        data.writeString(name);
        callVoid(SbrcServiceStub.TRANSACTION_setName, data);
    }

    @Override
    public void setData(byte[] bytes) throws RemoteException {
        final Parcel data = obtain();
        data.writeByteArray(bytes);
        callVoid(SbrcServiceStub.TRANSACTION_setData, data);
    }

    @Override
    public void setActive(boolean active) throws RemoteException {
        final Parcel data = obtain();
        data.writeInt(active ? 1 : 0);
        callVoid(SbrcServiceStub.TRANSACTION_setActive, data);
    }

    @Override
    public void setTimestamp(long timestamp) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(timestamp);
        callVoid(SbrcServiceStub.TRANSACTION_setTimestamp, data);
    }

    @Override
    public void setMode(int mode) throws RemoteException {
        final Parcel data = obtain();
        data.writeInt(mode);
        callVoid(SbrcServiceStub.TRANSACTION_setMode, data);
    }

    @Override
    public void setEnabled(long level, long region, boolean enabled) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(level);
        data.writeLong(region);
        data.writeInt(enabled ? 1 : 0);
        callVoid(SbrcServiceStub.TRANSACTION_setEnabled, data);
    }

    @Override
    public void setRecord(long record, long level, long region) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(record);
        data.writeLong(level);
        data.writeLong(region);
        callVoid(SbrcServiceStub.TRANSACTION_setRecord, data);
    }

    @Override
    public void setLevel(long level, long region, int order) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(level);
        data.writeLong(region);
        data.writeInt(order);
        callVoid(SbrcServiceStub.TRANSACTION_setLevel, data);
    }

    @Override
    public void setDimensions(int width, int height) throws RemoteException {
        final Parcel data = obtain();
        data.writeInt(width);
        data.writeInt(height);
        callVoid(SbrcServiceStub.TRANSACTION_setDimensions, data);
    }

    @Override
    public void setRegion(long region, long y, int x, int width) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(region);
        data.writeLong(y);
        data.writeInt(x);
        data.writeInt(width);
        callVoid(SbrcServiceStub.TRANSACTION_setRegion, data);
    }

    @Override
    public void reset() throws RemoteException {
        callVoid(SbrcServiceStub.TRANSACTION_reset, obtain());
    }

    @Override
    public void setWindow(long window, long height) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(window);
        data.writeLong(height);
        callVoid(SbrcServiceStub.TRANSACTION_setWindow, data);
    }

    @Override
    public int queryStatus(long mode, long timestamp, long width, int y, int x, int width1) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(mode);
        data.writeLong(timestamp);
        data.writeLong(width);
        data.writeInt(y);
        data.writeInt(x);
        data.writeInt(width1);
        return callInt(SbrcServiceStub.TRANSACTION_queryStatus, data);
    }

    @Override
    public int sendData(long mode, long timestamp, long width, int height, int x, int y, byte[] bytes) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(mode);
        data.writeLong(timestamp);
        data.writeLong(width);
        data.writeInt(height);
        data.writeInt(x);
        data.writeInt(y);
        data.writeByteArray(bytes);
        return callInt(SbrcServiceStub.TRANSACTION_sendData, data);
    }

    @Override
    public void clearRange(long mode, long timestamp) throws RemoteException {
        final Parcel data = obtain();
        data.writeLong(mode);
        data.writeLong(timestamp);
        callVoid(SbrcServiceStub.TRANSACTION_clearRange, data);
    }

    @Override
    public int getCount(long mode, long timestamp) throws RemoteException {
        return callInt(SbrcServiceStub.TRANSACTION_getCount, obtain(mode, timestamp));
    }

    @Override
    public int getStatus(long region, long level) throws RemoteException {
        return callInt(SbrcServiceStub.TRANSACTION_getStatus, obtain(region, level));
    }

    @Override
    public int getFlags(long region, long level) throws RemoteException {
        return callInt(SbrcServiceStub.TRANSACTION_getFlags, obtain(region, level));
    }

    @Override
    public String getLabel(long region, long level) throws RemoteException {
        final Parcel reply = call(SbrcServiceStub.TRANSACTION_getLabel, obtain(region, level));
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void setKeyStates(byte keyA, byte keyB, byte keyC, byte keyD, byte keyE, byte keyF, boolean active) throws RemoteException {
        final Parcel data = obtain();
        data.writeByte(keyA);
        data.writeByte(keyB);
        data.writeByte(keyC);
        data.writeByte(keyD);
        data.writeByte(keyE);
        data.writeByte(keyF);
        data.writeInt(active ? 1 : 0);
        callVoid(SbrcServiceStub.TRANSACTION_setKeyStates, data);
    }

    @Override
    public void setItemFlags(long region, long width, byte flagA, byte flagB, byte flagC, byte flagD, byte flagE, byte flagF, boolean active) throws RemoteException {
        final Parcel data = obtain(region, width);
        data.writeByte(flagA);
        data.writeByte(flagB);
        data.writeByte(flagC);
        data.writeByte(flagD);
        data.writeByte(flagE);
        data.writeByte(flagF);
        data.writeInt(active ? 1 : 0);
        callVoid(SbrcServiceStub.TRANSACTION_setItemFlags, data);
    }

    @Override
    public int sendItemName(ClientHandle handle, long mode, long timestamp, long height, String name) throws RemoteException {
        final Parcel data = obtain(handle);
        data.writeLong(mode);
        data.writeLong(timestamp);
        data.writeLong(height);
        data.writeString(name);
        return callInt(SbrcServiceStub.TRANSACTION_sendItemName, data);
    }

    @Override
    public int sendItemInfo(ClientHandle handle, long mode, long timestamp, long width, long height, long region, int level, String info) throws RemoteException {
        final Parcel data = obtain(handle);
        data.writeLong(mode);
        data.writeLong(timestamp);
        data.writeLong(width);
        data.writeLong(height);
        data.writeLong(region);
        data.writeInt(level);
        data.writeString(info);
        return callInt(SbrcServiceStub.TRANSACTION_sendItemInfo, data);
    }

    @Override
    public int queryItemState(ClientHandle handle, long mode, long timestamp, long width, int y, int x, int width2) throws RemoteException {
        final Parcel data = obtain(handle);
        data.writeLong(mode);
        data.writeLong(timestamp);
        data.writeLong(width);
        data.writeInt(y);
        data.writeInt(x);
        data.writeInt(width2);
        return callInt(SbrcServiceStub.TRANSACTION_queryItemState, data);
    }

    @Override
    public int sendItemData(ClientHandle handle, long mode, long timestamp, long width, int height, int x, int y, byte[] bytes) throws RemoteException {
        final Parcel data = obtain(handle);
        data.writeLong(mode);
        data.writeLong(timestamp);
        data.writeLong(width);
        data.writeInt(height);
        data.writeInt(x);
        data.writeInt(y);
        data.writeByteArray(bytes);
        return callInt(SbrcServiceStub.TRANSACTION_sendItemData, data);
    }

    @Override
    public void setRightMenu(RightMenu menu) throws RemoteException {
        final Parcel data = obtain();
        if (menu != null) {
            data.writeInt(1);
            menu.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        callVoid(SbrcServiceStub.TRANSACTION_setRightMenu, data);
    }

    @Override
    public int sendItemPair(ClientHandle handle, long mode, long timestamp, long width, int height, int x, String key, String color) throws RemoteException {
        final Parcel data = obtain(handle);
        data.writeLong(mode);
        data.writeLong(timestamp);
        data.writeLong(width);
        data.writeInt(height);
        data.writeInt(x);
        data.writeString(key);
        data.writeString(color);
        return callInt(SbrcServiceStub.TRANSACTION_sendItemPair, data);
    }

    @Override
    public void clearLevel(long records, long layer, int count) throws RemoteException {
        final Parcel data = obtain(records, layer);
        data.writeInt(count);
        callVoid(SbrcServiceStub.TRANSACTION_clearLevel, data);
    }
}
