/*
 * Binder interface with one call that reports a clicked menu item index.
 */
package bravoro.sbrc;

import android.os.IInterface;
import android.os.RemoteException;

public interface RightMenuCallback extends IInterface
{
    public void onItemClicked(int index) throws RemoteException;
}
