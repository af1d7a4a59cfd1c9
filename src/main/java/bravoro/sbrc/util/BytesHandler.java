package bravoro.sbrc.util;

import java.io.ByteArrayOutputStream;

final class BytesHandler implements ResponseHandler {
	@Override
	public final Object process(Object param) {
		Response r = (Response) param;
		if (r != null) {
			// Content length is -1 when the server does not send it
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(r.contentLength, 0));
			IoUtils.copy(r.body, buffer);
			return buffer.toByteArray();
		} else
			return null;
	}
}
