/*
 * Adapts the item-click callback to a single abstract onSelect(index) hook.
 */
package bravoro.sbrc;

public abstract class IndexCallback extends RightMenuCallbackStub {

	public IndexCallback() {
	}

	@Override
	public final void onItemClicked(final int index) {
		onSelect(index);
	}

	public abstract void onSelect(int index);
}
