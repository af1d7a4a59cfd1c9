package bravoro.sbrc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy for the "bravoro.sbrc.ISbrcServiceCallback" binder interface. Each method writes
 * the interface token, then its arguments. The receiver must read the same types in the same order
 * for the same transaction code, so reordering a write or renumbering a code breaks the other end.
 */
final class ServiceCallbackProxy implements ISbrcServiceCallback {
	private IBinder remote;
	ServiceCallbackProxy(IBinder remote) { this.remote = remote; }
	@Override
	public final IBinder asBinder() {
		return remote;
	}
	@Override
	public final void onAsyncResponse(int componentId, int streamId, byte[] data) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeInt(componentId);
			_data.writeInt(streamId);
			_data.writeByteArray(data);
			// One-way call: transact returns without waiting for the receiver and passes no reply
			// parcel, so exceptions thrown on the receiving side never reach this caller.
			remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			// Recycling in finally returns the parcel to the pool even when transact throws.
			_data.recycle();
		}
	}
	@Override
	public final void onConnect(long sessionId, long clientId, long remoteClientId, long remoteDeviceId, String deviceName) {
		// This method and onDisconnect declare no RemoteException, so a failed transact is
		// rethrown unchecked through sneakyThrow. Callers can still get a RemoteException at
		// runtime.
		try {
			Parcel _data = Parcel.obtain();
			try {
				_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
				_data.writeLong(sessionId);
				_data.writeLong(clientId);
				_data.writeLong(remoteClientId);
				_data.writeLong(remoteDeviceId);
				_data.writeString(deviceName);
				remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
			} finally {
				_data.recycle();
			}
		} catch (android.os.RemoteException e) {
			// sneakyThrow never returns; the throw statement only marks that this path ends.
			throw sneakyThrow(e);
		}
	}
	@Override
	public final void onDisconnect(long sessionId, long clientId, int state) {
		try {
			Parcel _data = Parcel.obtain();
			try {
				_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
				_data.writeLong(sessionId);
				_data.writeLong(clientId);
				_data.writeInt(state);
				remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
			} finally {
				_data.recycle();
			}
		} catch (android.os.RemoteException e) {
			throw sneakyThrow(e);
		}
	}
	@Override
	public final void onTap(long sessionId, long clientId, int sw, int sh) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(sessionId);
			_data.writeLong(clientId);
			_data.writeInt(sw);
			_data.writeInt(sh);
			remote.transact(4, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onPan(long sessionId, long clientId, float w, float h, float x, float y, float z, float angle, int width, int height, int windowId) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(sessionId);
			_data.writeLong(clientId);
			_data.writeFloat(w);
			_data.writeFloat(h);
			_data.writeFloat(x);
			_data.writeFloat(y);
			_data.writeFloat(z);
			_data.writeFloat(angle);
			_data.writeInt(width);
			_data.writeInt(height);
			_data.writeInt(windowId);
			remote.transact(5, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onSwipe(long sessionId, long clientId, int pointerId, int action, float pressure, int when) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(sessionId);
			_data.writeLong(clientId);
			_data.writeInt(pointerId);
			_data.writeInt(action);
			_data.writeFloat(pressure);
			_data.writeInt(when);
			remote.transact(6, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onShake(long sessionId, long clientId) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(sessionId);
			_data.writeLong(clientId);
			remote.transact(7, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onEdgeSwipe(long sessionId, long clientId, int l, int t) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(sessionId);
			_data.writeLong(clientId);
			_data.writeInt(l);
			_data.writeInt(t);
			remote.transact(8, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onAccelerometer(long sessionId, long clientId, float x, float y, float angle) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(sessionId);
			_data.writeLong(clientId);
			_data.writeFloat(x);
			_data.writeFloat(y);
			_data.writeFloat(angle);
			remote.transact(9, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onMotion(long sessionId, long clientId, float m0, float m1, float m2, float m3, float m4, float m5, float m6, float m7, float m8, float m9, float m10, float m11, float m12, float m13, float m14, float m15, byte disabledCompIds) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(sessionId);
			_data.writeLong(clientId);
			// Sixteen floats go out in index order, m0 to m15, followed by one byte.
			_data.writeFloat(m0);
			_data.writeFloat(m1);
			_data.writeFloat(m2);
			_data.writeFloat(m3);
			_data.writeFloat(m4);
			_data.writeFloat(m5);
			_data.writeFloat(m6);
			_data.writeFloat(m7);
			_data.writeFloat(m8);
			_data.writeFloat(m9);
			_data.writeFloat(m10);
			_data.writeFloat(m11);
			_data.writeFloat(m12);
			_data.writeFloat(m13);
			_data.writeFloat(m14);
			_data.writeFloat(m15);
			_data.writeByte(disabledCompIds);
			remote.transact(10, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onLongPress(long sessionId, long clientId, int w, int h) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(sessionId);
			_data.writeLong(clientId);
			_data.writeInt(w);
			_data.writeInt(h);
			remote.transact(11, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onTransform(long sessionId, long clientId, int dw, int dh, float dsf, int wdpi, int xdpi, int ydpi, int uim) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(sessionId);
			_data.writeLong(clientId);
			_data.writeInt(dw);
			_data.writeInt(dh);
			_data.writeFloat(dsf);
			_data.writeInt(wdpi);
			_data.writeInt(xdpi);
			_data.writeInt(ydpi);
			_data.writeInt(uim);
			remote.transact(12, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onIdentityUpdate(long sessionId, long clientId, long remoteClientId, long remoteDeviceId, String deviceName) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(sessionId);
			_data.writeLong(clientId);
			_data.writeLong(remoteClientId);
			_data.writeLong(remoteDeviceId);
			_data.writeString(deviceName);
			remote.transact(13, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onAsyncResponse(int width, int height, int stride, byte[] buf, long msl, long usl) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeInt(width);
			_data.writeInt(height);
			_data.writeInt(stride);
			// writeByteArray writes a length prefix; a null buf is sent as length -1 and read back
			// as null.
			_data.writeByteArray(buf);
			_data.writeLong(msl);
			_data.writeLong(usl);
			remote.transact(14, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final byte[] captureScreen() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			// This is the only two-way call in this proxy: flags 0 blocks until the receiver
			// replies.
			remote.transact(15, _data, _reply, 0);
			// Rethrows any exception the receiver wrote into the reply before the array is read.
			_reply.readException();
			// Returns null when the receiver wrote a null array.
			return _reply.createByteArray();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
	@Override
	public final void onInputText(int componentId, int action, int flags, InputTextInfo info, long msl, long usl) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeInt(componentId);
			_data.writeInt(action);
			_data.writeInt(flags);
			// An int of 1 or 0 marks whether an InputTextInfo follows, and the reader must check
			// it before using the creator.
			if (info != null) {
				_data.writeInt(1);
				info.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			_data.writeLong(msl);
			_data.writeLong(usl);
			remote.transact(16, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onForceUserInterfaceMode(long sessionId, long clientId, UserInterfaceMode mode) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(sessionId);
			_data.writeLong(clientId);
			// Same 1/0 presence marker as onInputText, here for the mode.
			if (mode != null) {
				_data.writeInt(1);
				mode.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			remote.transact(17, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
