/*
 * Runs in place of a fetch that could not start, handing the handler null as a failed request.
 */
package bravoro.sbrc.util;

import java.util.concurrent.Callable;

final class FailedFetchTask implements Callable {
	final ResponseHandler handler;
	FailedFetchTask(ResponseHandler handler) {
		this.handler = handler;
	}
	@Override
	public final Object call() {
		return handler.process(null);
	}
}
