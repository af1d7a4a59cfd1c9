package bravoro.sbrc;

public abstract class CallbackBase extends bravoro.sbrc.input.PointerMode {
	/**
	 * Fixes the second PointerMode argument to false, so subclasses choose only the navigation
	 * mode.
	 */
	public CallbackBase(NavigationMode navigationMode) {
		super(navigationMode, false);
	}
}
