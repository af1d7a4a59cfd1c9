package bravoro.sbrc;

public abstract class SingleTouchMode extends bravoro.sbrc.input.PointerMode {
	/**
	 * Fixes PointerMode's multiTouch argument to false, so subclasses choose only the navigation
	 * mode.
	 */
	public SingleTouchMode(NavigationMode navigationMode) {
		super(navigationMode, false);
	}
}
