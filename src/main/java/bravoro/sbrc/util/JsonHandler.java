/*
 * Wraps another handler by decoding the response body as UTF-8 into an android JsonReader. It
 * passes that reader, not the Response, to the delegate. A null response returns null without
 * calling the delegate.
 */
package bravoro.sbrc.util;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;

final class JsonHandler implements ResponseHandler {
	final ResponseHandler delegate;
	JsonHandler(ResponseHandler delegate) { this.delegate = delegate; }
	@Override
	public final Object process(Object param) {
		Response r = (Response) param;
		if (r != null) {
			InputStreamReader reader;
			try {
				reader = new InputStreamReader(r.body, "UTF-8");
			} catch (IOException e) {
				// InputStreamReader reports an unsupported charset as an IOException, which is
				// rethrown here unchecked.
				throw sneakyThrow(e);
			}
			JsonReader parser = new JsonReader(reader);
			return delegate.process(parser);
		} else
			return null;
	}
	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
