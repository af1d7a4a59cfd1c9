package bravoro.sbrc.util;

import java.io.InputStream;

/**
 * A class representing a HTTP response.
 */
public final class Response {
	/** The HTTP status code */
	public final int statusCode;
	/** The ETag header */
	public final String etag;
	/** The Content-Length header */
	public final int contentLength;
	/** The input stream */
	public final InputStream body;
	/**
	 * Argument order is size, stream, status, ETag. contentLength is -1 when unknown, and body may
	 * be null.
	 */
	Response(int size, InputStream in, int statusCode, String etag) {
		this.statusCode = statusCode;
		this.contentLength = size;
		this.body = in;
		this.etag = etag;
	}
}
