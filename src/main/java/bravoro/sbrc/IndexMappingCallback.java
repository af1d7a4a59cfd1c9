/*
 * Forwards menu selections to a target callback, translating the position to indexMap[position] -
 * 1 unless the target is itself an IndexCallback; a RemoteException is only printed.
 */
package bravoro.sbrc;

import android.os.RemoteException;

final class IndexMappingCallback extends IndexCallback {

	final RightMenuCallback target;
	final int[] indexMap;

	IndexMappingCallback(final RightMenuCallback target,
	                     final int[] indexMap) {
		this.target = target;
		this.indexMap = indexMap;
	}

	@Override
	public final void onSelect(int index) {
		if (!(target instanceof IndexCallback)) {
			index = indexMap[index] - 1;
		}
		try {
			target.onItemClicked(index);
		} catch (RemoteException e) {
            e.printStackTrace();
		}
	}
}
