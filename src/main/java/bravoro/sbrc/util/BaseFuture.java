/*
 * Base for futures that are already settled. cancel always fails and isDone is always true. The
 * timed get ignores its timeout and calls the subclass's get.
 */
package bravoro.sbrc.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

abstract class BaseFuture implements Future {
	@Override
	public final boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}
	@Override
	public final boolean isCancelled() {
		return false;
	}
	@Override
	public final boolean isDone() {
		return true;
	}
	@Override
	public abstract Object get() throws ExecutionException;
	@Override
	public final Object get(long timeout, TimeUnit unit) throws ExecutionException {
		return get();
	}
}
