/*
 * Factories for futures that are already settled, plus a helper that waits on a future without
 * throwing.
 */
package bravoro.sbrc.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class Futures {
	/**
	 * Returns null when the future failed, was cancelled or the wait was interrupted. A null
	 * result from a successful future looks the same.
	 */
	public static Object getQuietly(Future f) {
		Object value;
		try {
			value = f.get();
		} catch (ExecutionException e) {
			value = null;
		} catch (CancellationException e) {
			value = null;
		} catch (InterruptedException e) {
			value = null;
		}
		return value;
	}
	private static final Future CANCELLED_FUTURE = new CancelledFuture();
	public static Future completed(final Object result) {
		return new CompletedFuture(result);
	}
	public static Future failed(Throwable error) {
		return new FailedFuture(error);
	}
}
