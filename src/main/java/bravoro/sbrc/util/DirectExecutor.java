/*
 * An ExecutorService that runs every task on the calling thread before returning. Callables come
 * back as settled futures: completed with their result, or failed with the exception they threw.
 * The executor never shuts down or terminates. Timeouts are ignored everywhere except
 * awaitTermination.
 */
package bravoro.sbrc.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class DirectExecutor implements ExecutorService  {
	/**
	 * One shared instance; the class keeps no state, so all callers can use it.
	 */
	public static final DirectExecutor INSTANCE = new DirectExecutor();
	DirectExecutor() {}
	@Override
	public final void shutdown() {
		// Do nothing
	}
	@Override
	public final List shutdownNow() {
		return Collections.emptyList();
	}
	@Override
	public final boolean isShutdown() {
		return false;
	}
	@Override
	public final boolean isTerminated() {
		return false;
	}
	@Override
	public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		// Since nothing ever terminates, this sleeps for the full timeout, blocking the caller,
		// and then reports false.
		unit.sleep(timeout);
		return false;
	}
	@Override
	public final Future submit(Callable task) {
		Future result;
		try {
			result = Futures.completed(task.call());
		} catch (Exception e) {
			result = Futures.failed(e);
		}
		return result;
	}
	@Override
	public final Future submit(Runnable task, Object result) {
		task.run();
		return Futures.completed(result);
	}
	@Override
	public final Future submit(Runnable task) {
		task.run();
		return Futures.completed(null);
	}
	// Each task runs synchronously through submit(Callable)
	@Override
	public final List invokeAll(Collection tasks) {
		ArrayList futures = new ArrayList(tasks.size()); // size hint
		for (Iterator i = tasks.iterator(); i.hasNext(); ) {
			Callable t = (Callable) i.next();
			futures.add(submit(t));
		}
		return futures;
	}
	@Override
	public final List invokeAll(Collection tasks, long timeout, TimeUnit units) {
		return invokeAll(tasks);
	}
	@Override
	public final Object invokeAny(Collection tasks) throws InterruptedException, ExecutionException {
		Iterator taskIterator = tasks.iterator();
		if (taskIterator.hasNext()) {
			Callable task = (Callable) taskIterator.next();
			Future f = submit(task);
			return f.get();
		} else
			throw new IllegalArgumentException("Empty collection of tasks");
	}
	@Override
	public final Object invokeAny(Collection tasks, long timeout, TimeUnit unit) throws InterruptedException, ExecutionException {
		return invokeAny(tasks);
	}
	@Override
	public final void execute(Runnable r) {
		r.run();
	}
}
