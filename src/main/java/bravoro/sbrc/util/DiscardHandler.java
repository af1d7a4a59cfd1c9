/*
 * Drains any response body through IoUtils.drain and returns null. A null response is skipped.
 */
package bravoro.sbrc.util;

final class DiscardHandler implements ResponseHandler {
	@Override
	public final Object process(Object o) {
		return release((Response) o);
	}
	private static Void release(Response res) {
		if (res != null)
			IoUtils.drain(res.body);
		return null;
	}
}
