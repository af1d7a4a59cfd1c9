package bravoro.sbrc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface served by SbrcServiceStub. The order of these declarations mirrors the
 * transaction codes there, from FIRST_CALL_TRANSACTION for getIdentities to
 * FIRST_CALL_TRANSACTION+30 for clearLevel. Adding or moving a method means renumbering both sides
 * together.
 */
public interface ISbrcService extends IInterface {
	Identity[] getIdentities(ClientHandle handle) throws RemoteException;
	/**
	 * The ids array is written back into the reply after the identities, so the caller reads it
	 * after the result.
	 */
	Identity[] getIdentitiesByIds(ClientHandle handle, int[] ids) throws RemoteException;
	void removeIdentity(ClientHandle handle) throws RemoteException;
	void setName(String name) throws RemoteException;
	void setData(byte[] data) throws RemoteException;
	/**
	 * Boolean arguments cross the binder as an int, and any nonzero value counts as true.
	 */
	void setActive(boolean active) throws RemoteException;
	void setTimestamp(long timestamp) throws RemoteException;
	void setMode(int mode) throws RemoteException;
	void setEnabled(long level, long region, boolean enabled) throws RemoteException;
	void setRecord(long record, long level, long region) throws RemoteException;
	void setLevel(long level, long region, int order) throws RemoteException;
	void setDimensions(int width, int height) throws RemoteException;
	void setRegion(long region, long y, int x, int width) throws RemoteException;
	void reset() throws RemoteException;
	void setWindow(long window, long height) throws RemoteException;
	int queryStatus(long mode, long timestamp, long width, int y, int x, int width1) throws RemoteException;
	int sendData(long mode, long timestamp, long width, int height, int x, int y, byte[] data) throws RemoteException;
	void clearRange(long mode, long timestamp) throws RemoteException;
	int getCount(long mode, long timestamp) throws RemoteException;
	int getStatus(long region, long level) throws RemoteException;
	int getFlags(long region, long level) throws RemoteException;
	String getLabel(long region, long level) throws RemoteException;
	void setKeyStates(byte keyA, byte keyB, byte keyC, byte keyD, byte keyE, byte keyF, boolean active) throws RemoteException;
	void setItemFlags(long region, long width, byte flagA, byte flagB, byte flagC, byte flagD, byte flagE, byte flagF, boolean active) throws RemoteException;
	int sendItemName(ClientHandle handle, long mode, long timestamp, long height, String name) throws RemoteException;
	int sendItemInfo(ClientHandle handle, long mode, long timestamp, long width, long height, long region, int level, String info) throws RemoteException;
	int queryItemState(ClientHandle handle, long mode, long timestamp, long width, int y, int x, int width2) throws RemoteException;
	int sendItemData(ClientHandle handle, long mode, long timestamp, long width, int height, int x, int y, byte[] data) throws RemoteException;
	/**
	 * A null menu is allowed. It is sent as a zero presence flag with no menu body.
	 */
	void setRightMenu(RightMenu menu) throws RemoteException;
	int sendItemPair(ClientHandle handle, long mode, long timestamp, long width, int height, int x, String key, String color) throws RemoteException;
	void clearLevel(long records, long layer, int count) throws RemoteException;
}
