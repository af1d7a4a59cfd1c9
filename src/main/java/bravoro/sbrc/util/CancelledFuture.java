/*
 * A future that is already cancelled. cancel and isCancelled both report true. Both get overloads
 * throw CancellationException at once, and the timed one ignores its timeout.
 */
package bravoro.sbrc.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

final class CancelledFuture implements Future {
	CancelledFuture() {}
	@Override
	public final boolean cancel(boolean mayInterruptIfRunning) {
		return true;
	}
	@Override
	public final boolean isCancelled() {
		return true;
	}
	@Override
	public final boolean isDone() {
		return true;
	}
	@Override
	public final Object get() {
		throw new CancellationException();
	}
	@Override
	public final Object get(long timeout, TimeUnit unit) {
		return get();
	}
}
