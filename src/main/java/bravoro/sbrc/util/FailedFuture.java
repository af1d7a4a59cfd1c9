/*
 * Settled future whose every get throws an ExecutionException wrapping the stored cause.
 */
package bravoro.sbrc.util;

import java.util.concurrent.ExecutionException;

final class FailedFuture extends BaseFuture {
	final Throwable cause;
	FailedFuture(Throwable error) {
		this.cause = error;
	}
	@Override
	public final Object get() throws ExecutionException {
		throw new ExecutionException(cause);
	}
}
