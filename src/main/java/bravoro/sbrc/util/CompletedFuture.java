/*
 * Settled future whose get returns the stored value, which may be null.
 */
package bravoro.sbrc.util;

final class CompletedFuture extends BaseFuture {
	final Object value;
	CompletedFuture(Object value) {
		this.value = value;
	}
	@Override
	public final Object get() {
		return value;
	}
}
