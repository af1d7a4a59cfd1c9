/*
 * Unpacks incoming binder transactions for ISbrcService and hands each one to the matching
 * abstract method, which a subclass supplies. onTransact switches on the transaction code, checks
 * the interface token and reads the arguments in the order the sender wrote them. It then calls
 * the method and, for calls that return something, writes a no-exception marker followed by the
 * result into reply. asInterface works the other way: it returns a binder that lives in this
 * process as the object itself and wraps a remote one in SbrcServiceProxy. The codes, the
 * descriptor and each call's argument order are shared with that proxy, so a change on one side
 * must be mirrored on the other.
 */
package bravoro.sbrc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Receiving side of ISbrcService. It decodes each parcel in exactly the order the caller wrote it
 * and dispatches to the abstract methods, which subclasses implement.
 */
public abstract class SbrcServiceStub extends Binder implements ISbrcService {
	
	/**
	 * Every incoming call must carry this token, and enforceInterface checks it. The proxy must
	 * write the same string.
	 */
	private static final String DESCRIPTOR = "bravoro.sbrc.ISbrcService";
    /**
     * Codes are ordinal offsets from FIRST_CALL_TRANSACTION, which is 1, so getIdentities is 1 and
     * endInputText is 31. Both ends must agree on every number, or a call reaches the wrong method.
     */
    static final int TRANSACTION_getIdentities = (IBinder.FIRST_CALL_TRANSACTION);
    static final int TRANSACTION_restoreState = (IBinder.FIRST_CALL_TRANSACTION+1);
    static final int TRANSACTION_saveState = (IBinder.FIRST_CALL_TRANSACTION+2);
    static final int TRANSACTION_setName = (IBinder.FIRST_CALL_TRANSACTION+3);
    static final int TRANSACTION_setIcon = (IBinder.FIRST_CALL_TRANSACTION+4);
    static final int TRANSACTION_enableMultipleTapDelay = (IBinder.FIRST_CALL_TRANSACTION+5);
    static final int TRANSACTION_setLongPressDuration = (IBinder.FIRST_CALL_TRANSACTION+6);
    static final int TRANSACTION_setSwipeDistance = (IBinder.FIRST_CALL_TRANSACTION+7);
    static final int TRANSACTION_enableMultipleTapDelayForDevice = (IBinder.FIRST_CALL_TRANSACTION+8);
    static final int TRANSACTION_setLongPressDurationForDevice = (IBinder.FIRST_CALL_TRANSACTION+9);
    static final int TRANSACTION_setSwipeDistanceForDevice = (IBinder.FIRST_CALL_TRANSACTION+10);
    static final int TRANSACTION_subscribe = (IBinder.FIRST_CALL_TRANSACTION+11);
    static final int TRANSACTION_subscribeForDevice = (IBinder.FIRST_CALL_TRANSACTION+12);
    static final int TRANSACTION_vibrate = (IBinder.FIRST_CALL_TRANSACTION+13);
    static final int TRANSACTION_vibrateForDevice = (IBinder.FIRST_CALL_TRANSACTION+14);
    /**
     * The two NoHandle codes serve the requestAvatar and requestShare overloads that take no
     * callback handle, while the handle forms use offsets 26 and 27.
     */
    static final int TRANSACTION_requestAvatarNoHandle = (IBinder.FIRST_CALL_TRANSACTION+15);
    static final int TRANSACTION_requestShareNoHandle = (IBinder.FIRST_CALL_TRANSACTION+16);
    static final int TRANSACTION_disconnect = (IBinder.FIRST_CALL_TRANSACTION+17);
    static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION+18);
    static final int TRANSACTION_getPlatform = (IBinder.FIRST_CALL_TRANSACTION+19);
    static final int TRANSACTION_getScreenSize = (IBinder.FIRST_CALL_TRANSACTION+20);
    static final int TRANSACTION_getFeatures = (IBinder.FIRST_CALL_TRANSACTION+21);
    static final int TRANSACTION_setUserInterfaceMode = (IBinder.FIRST_CALL_TRANSACTION+22);
    static final int TRANSACTION_setUserInterfaceModeForDevice = (IBinder.FIRST_CALL_TRANSACTION+23);
    static final int TRANSACTION_sendItemName = (IBinder.FIRST_CALL_TRANSACTION+24);
    static final int TRANSACTION_sendItemInfo = (IBinder.FIRST_CALL_TRANSACTION+25);
    static final int TRANSACTION_requestAvatar = (IBinder.FIRST_CALL_TRANSACTION+26);
    static final int TRANSACTION_requestShare = (IBinder.FIRST_CALL_TRANSACTION+27);
    static final int TRANSACTION_setRightMenu = (IBinder.FIRST_CALL_TRANSACTION+28);
    static final int TRANSACTION_requestStartInputText = (IBinder.FIRST_CALL_TRANSACTION+29);
    static final int TRANSACTION_endInputText = (IBinder.FIRST_CALL_TRANSACTION+30);

    /**
     * Registering this object under DESCRIPTOR lets queryLocalInterface return it directly to a
     * caller in the same process, so asInterface can skip the proxy.
     */
    public SbrcServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an ISbrcService interface, generating a
     * proxy if needed.
     */
	public static ISbrcService asInterface(IBinder obj) {
        // A null binder gives a null interface rather than a proxy.
        if (obj == null) {
            return null;
        }
        // queryLocalInterface returns the object attached in the constructor only for a local
        // binder registered under DESCRIPTOR; for a remote binder it returns null, and control
        // falls through to the proxy.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null)) && (iin instanceof ISbrcService)) {
            return ((ISbrcService)iin);
        }
        return new SbrcServiceProxy(obj);
    }

    @Override
    public IBinder asBinder()
    {
        // The stub is its own binder, so the object handed out and the object receiving
        // transactions are the same.
        return this;
    }

    @Override 
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Every case below follows the same order: enforceInterface, then reads in the exact order
        // the sender wrote, then the call, then writeNoException before any value. Reading one
        // field too many or too few shifts every later field.
        switch (code) {
        // This is the standard descriptor query; answering with DESCRIPTOR lets a client confirm
        // which interface this binder serves.
        case INTERFACE_TRANSACTION:
        {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        case TRANSACTION_getIdentities:
        {
        	// enforceInterface throws SecurityException when the token at the head of data differs
        	// from DESCRIPTOR, so no argument of a mismatched call is read.
        	data.enforceInterface(DESCRIPTOR);
            // The handle arrives as a strong binder, and BaseEventHandler turns it into an
            // ISbrcServiceCallback.
            ISbrcServiceCallback i0 = BaseEventHandler.asInterface(data.readStrongBinder());
            Identity[] result = this.getIdentities(i0);
            reply.writeNoException();
            // writeTypedArray writes the length and then each element behind a presence int, and a
            // null result is written as length -1.
            reply.writeTypedArray(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            return true;
        }
        case TRANSACTION_restoreState: 
        {
            data.enforceInterface(DESCRIPTOR);
            ISbrcServiceCallback i0 = BaseEventHandler.asInterface(data.readStrongBinder());
            // createIntArray reads a length and then that many ints; a length of -1 gives null.
            int[] ids = data.createIntArray();
            Identity[] result = this.restoreState(i0, ids);
            reply.writeNoException();
            reply.writeTypedArray(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            // ids is written after the result, so the reader must take the Identity array first
            // and the int array second.
            reply.writeIntArray(ids);
            return true;
        }
        case TRANSACTION_saveState:
        {
        	data.enforceInterface(DESCRIPTOR);
            ISbrcServiceCallback i0 = BaseEventHandler.asInterface(data.readStrongBinder());
            // On normal return nothing is written to reply, so the caller must not expect a status
            // or a value for this call or for the other void calls here.
            this.saveState(i0);
            return true;
        }
        case TRANSACTION_setName:
        {
        	data.enforceInterface(DESCRIPTOR);
            String i0 = data.readString();
            this.setName(i0);
            return true;
        }
        case TRANSACTION_setIcon:
        {
        	data.enforceInterface(DESCRIPTOR);
            // createByteArray gives null when the sender wrote a null array, so setIcon may
            // receive null.
            byte[] i0 = data.createByteArray();
            this.setIcon(i0);
            return true;
        }
        case TRANSACTION_enableMultipleTapDelay:
        {
        	data.enforceInterface(DESCRIPTOR);
            // Booleans travel as ints: 1 and -1 both give true, and only 0 gives false.
            boolean i0 = data.readInt() != 0;
            this.enableMultipleTapDelay(i0);
            return true;
        }
        case TRANSACTION_setLongPressDuration:
        {
        	data.enforceInterface(DESCRIPTOR);
        	long i0 = data.readLong();
            this.setLongPressDuration(i0);
            return true;
        }
        case TRANSACTION_setSwipeDistance:
        {
        	data.enforceInterface(DESCRIPTOR);
            int i0 = data.readInt();
            this.setSwipeDistance(i0);
            return true;
        }
        case TRANSACTION_enableMultipleTapDelayForDevice:
        {
        	data.enforceInterface(DESCRIPTOR);
            // The device comes first as two longs, devMsb then devLsb, ahead of the remaining
            // values in every ForDevice case.
            long i0 = data.readLong();
            long i1 = data.readLong();
            boolean i2 = data.readInt() != 0;
            this.enableMultipleTapDelayForDevice(i0,i1,i2);
            return true;
        }
        case TRANSACTION_setLongPressDurationForDevice:
        {
            data.enforceInterface(DESCRIPTOR);
            long i0 = data.readLong();
            long i1 = data.readLong();
            long i2 = data.readLong();
            this.setLongPressDurationForDevice(i0, i1, i2);
            return true;
        }
        case TRANSACTION_setSwipeDistanceForDevice:
        {
            data.enforceInterface(DESCRIPTOR);
            long i0 = data.readLong();
            long i1 = data.readLong();
            int i2 = data.readInt();
            this.setSwipeDistanceForDevice(i0, i1, i2);
            return true;
        }
        case TRANSACTION_subscribe:
        {
            data.enforceInterface(DESCRIPTOR);
            // interfaceTypes is read before priority; because both are ints, swapping the two
            // reads would silently exchange the values.
            int i0 = data.readInt();
            int i1 = data.readInt();
            this.subscribe(i0, i1);
            return true;
        }
        case TRANSACTION_subscribeForDevice:
        {
            data.enforceInterface(DESCRIPTOR);
            long i0 = data.readLong();
            long i1 = data.readLong();
            int i2 = data.readInt();
            int i3 = data.readInt();
            this.subscribeForDevice(i0, i1, i2, i3);
            return true;
        }
        case TRANSACTION_vibrate:
        {
            data.enforceInterface(DESCRIPTOR);
            this.vibrate();
            return true;
        }
        case TRANSACTION_vibrateForDevice:
        {
            data.enforceInterface(DESCRIPTOR);
            long i0 = data.readLong();
            long i1 = data.readLong();
            this.vibrateForDevice(i0, i1);
            return true;
        }
        case TRANSACTION_requestAvatarNoHandle:
        {
            data.enforceInterface(DESCRIPTOR);
            long i0 = data.readLong();
            long i1 = data.readLong();
            long i2 = data.readLong();
            int i3 = data.readInt();
            int i4 = data.readInt();
            int i5 = data.readInt();
            // The code alone selects the six-argument overload here; the handle form under
            // TRANSACTION_requestAvatar calls the seven-argument one.
            int result = this.requestAvatar(i0, i1, i2, i3, i4, i5);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_requestShareNoHandle:
        {
            data.enforceInterface(DESCRIPTOR);
            long i0 = data.readLong();
            long i1 = data.readLong();
            long i2 = data.readLong();
            int i3 = data.readInt();
            int i4 = data.readInt();
            int i5 = data.readInt();
            // The byte array comes last, after the three ints, matching the parameter order of
            // requestShare.
            byte[] i6 = data.createByteArray();
            int result = this.requestShare(i0, i1, i2, i3, i4, i5, i6);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_disconnect:
        {
            data.enforceInterface(DESCRIPTOR);
            long i0 = data.readLong();
            long i1 = data.readLong();
            this.disconnect(i0, i1);
            return true;
        }
        case TRANSACTION_getVersion:
        {
            data.enforceInterface(DESCRIPTOR);
            long i0 = data.readLong();
            long i1 = data.readLong();
            int result = this.getVersion(i0, i1);
            // The int result is valid only after writeNoException, because the reader first checks
            // that marker for a pending exception.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_getPlatform:
        {
            data.enforceInterface(DESCRIPTOR);
            long i0 = data.readLong();
            long i1 = data.readLong();
            int result = this.getPlatform(i0, i1);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_getScreenSize:
        {
            data.enforceInterface(DESCRIPTOR);
            long i0 = data.readLong();
            long i1 = data.readLong();
            int result = this.getScreenSize(i0, i1);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_getFeatures:
        {
            data.enforceInterface(DESCRIPTOR);
            long i0 = data.readLong();
            long i1 = data.readLong();
            String result = this.getFeatures(i0, i1);
            reply.writeNoException();
            // writeString accepts null, so a null feature string reaches the caller as null.
            reply.writeString(result);
            return true;
        }
        case TRANSACTION_setUserInterfaceMode:
        {
            data.enforceInterface(DESCRIPTOR);
            // Parcel.writeByte stores each byte in a full int slot and readByte narrows it back,
            // so these six bytes occupy six ints on the wire, followed by the boolean int.
            byte i0 = data.readByte();
            byte i1 = data.readByte();
            byte i2 = data.readByte();
            byte i3 = data.readByte();
            byte i4 = data.readByte();
            byte i5 = data.readByte();
            boolean i6 = data.readInt() != 0;
            this.setUserInterfaceMode(i0, i1, i2, i3, i4, i5, i6);
            return true;
        }
        case TRANSACTION_setUserInterfaceModeForDevice:
        {
            data.enforceInterface(DESCRIPTOR);
            long i0 = data.readLong();
            long i1 = data.readLong();
            // After the device pair come the same six bytes and flag as in setUserInterfaceMode,
            // in the same order.
            byte i2 = data.readByte();
            byte i3 = data.readByte();
            byte i4 = data.readByte();
            byte i5 = data.readByte();
            byte i6 = data.readByte();
            byte i7 = data.readByte();
            boolean i8 = data.readInt() != 0;
            this.setUserInterfaceModeForDevice(i0, i1, i2, i3, i4, i5, i6, i7, i8);
            return true;
        }
        case TRANSACTION_sendItemName:
        {
            data.enforceInterface(DESCRIPTOR);
            // Calls that take a handle read it first, before the device pair, and pass it to the
            // implementation along with the other values.
            ISbrcServiceCallback i0 = BaseEventHandler.asInterface(data.readStrongBinder());
            long i1 = data.readLong();
            long i2 = data.readLong();
            long i3 = data.readLong();
            String i4 = data.readString();
            int result = this.sendItemName(i0,i1,i2,i3,i4);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_sendItemInfo:
        {
            data.enforceInterface(DESCRIPTOR);
            ISbrcServiceCallback i0 = BaseEventHandler.asInterface(data.readStrongBinder());
            long i1 = data.readLong();
            long i2 = data.readLong();
            long i3 = data.readLong();
            long i4 = data.readLong();
            long i5 = data.readLong();
            int i6 = data.readInt();
            String i7 = data.readString();
            int result = this.sendItemInfo(i0,i1,i2,i3,i4,i5,i6,i7);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_requestAvatar:
        {
            data.enforceInterface(DESCRIPTOR);
            // These are the same fields as the no-handle form, but preceded by the callback binder
            // and dispatched to the seven-argument overload.
            ISbrcServiceCallback i0 = BaseEventHandler.asInterface(data.readStrongBinder());
            long i1 = data.readLong();
            long i2 = data.readLong();
            long i3 = data.readLong();
            int i4 = data.readInt();
            int i5 = data.readInt();
            int i6 = data.readInt();
            int result = this.requestAvatar(i0, i1, i2, i3, i4, i5, i6);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_requestShare:
        {
            data.enforceInterface(DESCRIPTOR);
            ISbrcServiceCallback i0 = BaseEventHandler.asInterface(data.readStrongBinder());
            long i1 = data.readLong();
            long i2 = data.readLong();
            long i3 = data.readLong();
            int i4 = data.readInt();
            int i5 = data.readInt();
            int i6 = data.readInt();
            byte[] i7 = data.createByteArray();
            int result = this.requestShare(i0,i1,i2,i3,i4,i5,i6,i7);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_setRightMenu:
        {
            data.enforceInterface(DESCRIPTOR);
            // i0 stays null unless the presence int is nonzero, so a sender that wrote 0 causes
            // null to be passed to setRightMenu.
            RightMenu i0 = null;
            int hasSpec = data.readInt();
            if(hasSpec != 0) {
            	// CREATOR reads the menu straight from data, so the sender must write a nonzero
            	// presence int followed by the fields in the order CREATOR reads them.
            	i0 = (RightMenu) RightMenu.CREATOR.createFromParcel(data);
            }
            this.setRightMenu(i0);
            return true;
        }
        case TRANSACTION_requestStartInputText:
        {
            data.enforceInterface(DESCRIPTOR);
            ISbrcServiceCallback i0 = BaseEventHandler.asInterface(data.readStrongBinder());
            long i1 = data.readLong();
            long i2 = data.readLong();
            long i3 = data.readLong();
            int i4 = data.readInt();
            int i5 = data.readInt();
            // mimeType is read before initialText, and either can be null because readString
            // returns null for a string written as null.
            String i6 = data.readString();
            String i7 = data.readString();
            int result = this.requestStartInputText(i0,i1,i2,i3,i4,i5,i6,i7);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        case TRANSACTION_endInputText:
        {
            data.enforceInterface(DESCRIPTOR);
            // The device pair is read before the int that identifies the request.
            long i0 = data.readLong();
            long i1 = data.readLong();
            int i2 = data.readInt();
            this.endInputText(i0, i1, i2);
            return true;
        }
        }
        // Codes not handled above go to Binder's own onTransact, which returns false for codes it
        // does not recognize.
        return super.onTransact(code, data, reply, flags);
    }
}
