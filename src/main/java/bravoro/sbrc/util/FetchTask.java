package bravoro.sbrc.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Callable;

final class FetchTask implements Callable {
	final ResponseHandler handler;
	final String etag;
	final URL url;
	/**
	 * Construct a new HTTP fetch task.
	 * @param url the URL to fetch.
	 * @param handler the handler for the HTTP response
	 */
	FetchTask(URL url, ResponseHandler handler) {
		this.url = url;
		etag = null;
		this.handler = handler;
	}
	// Returns value of handler.process()
	@Override
	public final Object call() throws IOException {
		// An IOException from openConnection escapes call() before the handler runs, so the Future
		// fails instead of the handler seeing null.
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		Response r = null;
		try {
			try {
				// Ten seconds each for connecting and for every read.
				c.setConnectTimeout(10_000);
				c.setReadTimeout(10_000);
				if (etag != null)
					c.addRequestProperty("If-None-Match", etag);
				// A locale such as en_US is sent as en-US.
				c.addRequestProperty("Accept-Language", Locale.getDefault().toString().replace('_', '-'));
				int statusCode = c.getResponseCode();
				String et = c.getHeaderField("ETag");
				int size = c.getContentLength();
				InputStream body = HttpAsync.openStream(c);
				r = new Response(size, body, statusCode, et);
			} catch (IOException ignored) {
				// handler expects null on errors
			}
			return handler.process(r);
		} finally {
			// The connection is closed only after handler.process returns, so a handler must
			// finish reading the body before returning.
			c.disconnect();
		}
	}
}
