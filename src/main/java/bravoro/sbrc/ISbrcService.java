/*
 * Declares every call a client can make on the service. Several settings come in two forms: one
 * with no device argument, and one that adds a devMsb/devLsb pair before the other values.
 * requestAvatar and requestShare are also overloaded, with and without a leading
 * ISbrcServiceCallback handle, and each form has its own transaction code.
 */
package bravoro.sbrc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface served by SbrcServiceStub. The order of these declarations mirrors the
 * transaction codes there, from FIRST_CALL_TRANSACTION for getIdentities to
 * FIRST_CALL_TRANSACTION+30 for endInputText. Adding or moving a method means renumbering both sides
 * together.
 */
public interface ISbrcService extends IInterface {
	Identity[] getIdentities(ISbrcServiceCallback handle) throws RemoteException;
	/**
	 * SbrcServiceStub writes ids back into the reply after the returned identities, so any change
	 * an implementation makes to the array's entries travels back to the sender.
	 */
	Identity[] restoreState(ISbrcServiceCallback handle, int[] ids) throws RemoteException;
	void saveState(ISbrcServiceCallback handle) throws RemoteException;
	void setName(String name) throws RemoteException;
	void setIcon(byte[] icon) throws RemoteException;
	/**
	 * On the wire the flag travels as an int, and the stub treats any nonzero value as true.
	 */
	void enableMultipleTapDelay(boolean enable) throws RemoteException;
	void setLongPressDuration(long durationMs) throws RemoteException;
	void setSwipeDistance(int distance) throws RemoteException;
	void enableMultipleTapDelayForDevice(long devMsb, long devLsb, boolean enable) throws RemoteException;
	void setLongPressDurationForDevice(long devMsb, long devLsb, long durationMs) throws RemoteException;
	void setSwipeDistanceForDevice(long devMsb, long devLsb, int distance) throws RemoteException;
	void subscribe(int interfaceTypes, int priority) throws RemoteException;
	void subscribeForDevice(long devMsb, long devLsb, int interfaceTypes, int priority) throws RemoteException;
	void vibrate() throws RemoteException;
	void vibrateForDevice(long devMsb, long devLsb) throws RemoteException;
	/**
	 * This overload takes no callback handle and is dispatched under
	 * TRANSACTION_requestAvatarNoHandle, separately from the handle form further down.
	 */
	int requestAvatar(long devMsb, long devLsb, long mimeTypeId, int queryId, int level, int flags) throws RemoteException;
	int requestShare(long devMsb, long devLsb, long mimeTypeId, int level, int flags1, int flags2, byte[] data) throws RemoteException;
	void disconnect(long devMsb, long devLsb) throws RemoteException;
	int getVersion(long devMsb, long devLsb) throws RemoteException;
	int getPlatform(long devMsb, long devLsb) throws RemoteException;
	int getScreenSize(long devMsb, long devLsb) throws RemoteException;
	String getFeatures(long devMsb, long devLsb) throws RemoteException;
	/**
	 * The stub reads these bytes back in this parameter order and then reads the flag as an int,
	 * so the order of the parameters is part of the wire format.
	 */
	void setUserInterfaceMode(byte button0, byte button1, byte button2, byte button3, byte rows, byte columns, boolean needsKeyboard) throws RemoteException;
	void setUserInterfaceModeForDevice(long devMsb, long devLsb, byte button0, byte button1, byte button2, byte button3, byte rows, byte columns, boolean needsKeyboard) throws RemoteException;
	int sendItemName(ISbrcServiceCallback handle, long devMsb, long devLsb, long mimeTypeId, String orderId) throws RemoteException;
	int sendItemInfo(ISbrcServiceCallback handle, long devMsb, long devLsb, long mimeTypeId, long fingerIndex, long pointerBitmap, int level, String details) throws RemoteException;
	int requestAvatar(ISbrcServiceCallback handle, long devMsb, long devLsb, long mimeTypeId, int queryId, int level, int flags) throws RemoteException;
	int requestShare(ISbrcServiceCallback handle, long devMsb, long devLsb, long mimeTypeId, int level, int flags1, int flags2, byte[] data) throws RemoteException;
	/**
	 * A null menu is allowed, because the stub first reads a presence int and passes null when
	 * that int is zero.
	 */
	void setRightMenu(RightMenu menu) throws RemoteException;
	int requestStartInputText(ISbrcServiceCallback handle, long devMsb, long devLsb, long mimeTypeId, int startLevel, int endLevel, String mimeType, String initialText) throws RemoteException;
	void endInputText(long devMsb, long devLsb, int requestId) throws RemoteException;
}
