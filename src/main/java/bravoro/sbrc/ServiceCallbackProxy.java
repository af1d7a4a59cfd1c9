/*
 * Sends callback events across a binder to whatever process owns remote. Each method obtains a
 * Parcel, writes the token and its arguments, transacts under its own code and then recycles the
 * Parcel. Codes run from 1 to 17, one per method in declaration order. Every method except
 * captureScreen is one-way and returns without waiting for the receiver. The object holds only the
 * binder reference, so calls share no other state and may be made in any order.
 */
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
	/**
	 * Binder of the receiving side. Every transact goes through it, and asBinder hands it back
	 * unchanged.
	 */
	private IBinder remote;
	ServiceCallbackProxy(IBinder remote) { this.remote = remote; }
	@Override
	public final IBinder asBinder() {
		return remote;
	}
	/**
	 * Code 1 sends the request id, the status and then the length-prefixed byte array. Unlike the
	 * code 14 overload, it carries no type and no device id.
	 */
	@Override
	public final void onAsyncResponse(int requestId, int status, byte[] data) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeInt(requestId);
			_data.writeInt(status);
			_data.writeByteArray(data);
			// FLAG_ONEWAY with a null reply parcel means the receiver's outcome is never reported
			// back. A RemoteException here can come only from the local binder layer, for example
			// when the receiver is dead.
			remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			// Recycling in finally returns the Parcel to the pool even when transact throws, so
			// _data must not be used after this point.
			_data.recycle();
		}
	}
	@Override
	public final void onConnect(long devMsb, long devLsb, long userMsb, long userLsb, String name) {
		// This method and onDisconnect declare no RemoteException, so a failed transact is
		// rethrown unchecked through sneakyThrow. Callers can still get a RemoteException at
		// runtime.
		try {
			Parcel _data = Parcel.obtain();
			try {
				_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
				_data.writeLong(devMsb);
				_data.writeLong(devLsb);
				_data.writeLong(userMsb);
				_data.writeLong(userLsb);
				_data.writeString(name);
				// Code 2 has the same layout as code 13: device id halves, user id halves, then
				// the name. A null name is written as length -1 and comes back as null from
				// readString.
				remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
			} finally {
				_data.recycle();
			}
		} catch (android.os.RemoteException e) {
			throw sneakyThrow(e);
		}
	}
	@Override
	public final void onDisconnect(long devMsb, long devLsb, int reason) {
		try {
			Parcel _data = Parcel.obtain();
			try {
				_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
				_data.writeLong(devMsb);
				_data.writeLong(devLsb);
				_data.writeInt(reason);
				remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
			} finally {
				_data.recycle();
			}
		} catch (android.os.RemoteException e) {
			throw sneakyThrow(e);
		}
	}
	@Override
	public final void onTap(long devMsb, long devLsb, int x, int y) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(devMsb);
			_data.writeLong(devLsb);
			_data.writeInt(x);
			_data.writeInt(y);
			// Code 4 has the same layout as onLongPress (code 11), so only the transaction code
			// tells a tap from a long press.
			remote.transact(4, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onPan(long devMsb, long devLsb, float absX, float absY, float deltaX, float deltaY, float relX, float relY, int fingerIndex, int fingerCount, int phase) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(devMsb);
			_data.writeLong(devLsb);
			_data.writeFloat(absX);
			_data.writeFloat(absY);
			_data.writeFloat(deltaX);
			_data.writeFloat(deltaY);
			_data.writeFloat(relX);
			_data.writeFloat(relY);
			_data.writeInt(fingerIndex);
			_data.writeInt(fingerCount);
			_data.writeInt(phase);
			remote.transact(5, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onSwipe(long devMsb, long devLsb, int dx, int dy, float velocity, int phase) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(devMsb);
			_data.writeLong(devLsb);
			_data.writeInt(dx);
			_data.writeInt(dy);
			_data.writeFloat(velocity);
			_data.writeInt(phase);
			remote.transact(6, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onShake(long devMsb, long devLsb) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(devMsb);
			_data.writeLong(devLsb);
			remote.transact(7, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onEdgeSwipe(long devMsb, long devLsb, int startEdge, int endEdge) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(devMsb);
			_data.writeLong(devLsb);
			_data.writeInt(startEdge);
			_data.writeInt(endEdge);
			remote.transact(8, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onAccelerometer(long devMsb, long devLsb, float x, float y, float z) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(devMsb);
			_data.writeLong(devLsb);
			_data.writeFloat(x);
			_data.writeFloat(y);
			_data.writeFloat(z);
			remote.transact(9, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onMotion(long devMsb, long devLsb, float accelX, float accelY, float accelZ, float gravityX, float gravityY, float gravityZ, float gyroX, float gyroY, float gyroZ, float rotX, float rotY, float rotZ, float quatW, float quatX, float quatY, float quatZ, byte accuracy) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(devMsb);
			_data.writeLong(devLsb);
			// Sixteen floats go out in index order, accelX to quatZ, followed by one byte.
			_data.writeFloat(accelX);
			_data.writeFloat(accelY);
			_data.writeFloat(accelZ);
			_data.writeFloat(gravityX);
			_data.writeFloat(gravityY);
			_data.writeFloat(gravityZ);
			_data.writeFloat(gyroX);
			_data.writeFloat(gyroY);
			_data.writeFloat(gyroZ);
			_data.writeFloat(rotX);
			_data.writeFloat(rotY);
			_data.writeFloat(rotZ);
			_data.writeFloat(quatW);
			_data.writeFloat(quatX);
			_data.writeFloat(quatY);
			_data.writeFloat(quatZ);
			_data.writeByte(accuracy);
			remote.transact(10, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onLongPress(long devMsb, long devLsb, int x, int y) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(devMsb);
			_data.writeLong(devLsb);
			_data.writeInt(x);
			_data.writeInt(y);
			remote.transact(11, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onTransform(long devMsb, long devLsb, int x, int y, float scale, int pointerCount, int fingerCount, int pointerId, int phase) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(devMsb);
			_data.writeLong(devLsb);
			_data.writeInt(x);
			_data.writeInt(y);
			_data.writeFloat(scale);
			_data.writeInt(pointerCount);
			_data.writeInt(fingerCount);
			_data.writeInt(pointerId);
			_data.writeInt(phase);
			remote.transact(12, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onIdentityUpdate(long devMsb, long devLsb, long userMsb, long userLsb, String name) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(devMsb);
			_data.writeLong(devLsb);
			_data.writeLong(userMsb);
			_data.writeLong(userLsb);
			_data.writeString(name);
			remote.transact(13, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onAsyncResponse(int requestId, int status, int type, byte[] data, long devMsb, long devLsb) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeInt(requestId);
			_data.writeInt(status);
			_data.writeInt(type);
			// writeByteArray writes a length prefix; null data is sent as length -1 and read back
			// as null.
			_data.writeByteArray(data);
			_data.writeLong(devMsb);
			_data.writeLong(devLsb);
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
			remote.transact(15, _data, _reply, 0);
			// readException must run before anything else is read. It rethrows an exception the
			// receiver wrote in place of a result, and otherwise it consumes the header that comes
			// before the array.
			_reply.readException();
			// createByteArray reads the length prefix and returns null for -1, so a null capture
			// on the other side arrives here as null.
			return _reply.createByteArray();
		} finally {
			// Both parcels are recycled even when transact or readException throws.
			_reply.recycle();
			_data.recycle();
		}
	}
	@Override
	public final void onInputText(int requestId, int queryId, int level, InputTextInfo info, long devMsb, long devLsb) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeInt(requestId);
			_data.writeInt(queryId);
			_data.writeInt(level);
			// The presence marker is 1 followed by the object's own fields, or 0 alone for null.
			// The receiver must read this int first and parse an InputTextInfo only after a 1, or
			// every later field shifts.
			if (info != null) {
				_data.writeInt(1);
				info.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			_data.writeLong(devMsb);
			_data.writeLong(devLsb);
			remote.transact(16, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}
	@Override
	public final void onForceUserInterfaceMode(long devMsb, long devLsb, UserInterfaceMode mode) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("bravoro.sbrc.ISbrcServiceCallback");
			_data.writeLong(devMsb);
			_data.writeLong(devLsb);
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
		// T is inferred as RuntimeException at each call site and the cast is erased, so the
		// original checked exception object is thrown unchanged. The RuntimeException return type
		// lets callers write throw sneakyThrow(e), so the compiler sees that the branch ends
		// there.
		throw (T) thrown;
	}
}
