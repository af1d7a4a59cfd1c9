package bravoro.sbrc.util;

import java.io.ByteArrayOutputStream;

final class BytesHandler implements ResponseHandler {
	@Override
	public final Object process(Object param) {
		Response r = (Response) param;
		// An error status or a missing body yields null, like a failed fetch.
		if (r != null && r.body != null && r.statusCode / 100 == 2) {
			// Content length is -1 when the server does not send it
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(r.contentLength, 0));
			IoUtils.copy(r.body, buffer);
			return buffer.toByteArray();
		} else
			return null;
	}
}
