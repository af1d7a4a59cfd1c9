package bravoro.sbrc.util;

/**
 * Handlers run on the executor thread inside the fetch task, before the connection is closed.
 */
public interface ResponseHandler {
	/** Processes the result of a request, e.g. a {@link Response} ({@code null} for failed requests)
	 * @param r the request result, or null for failed requests
	 * @return a handler-defined value
	 */
	public Object process(Object r);
}
