/*
 * Posts one file as a single multipart/form-data part over HTTP POST. It writes the part header,
 * then the raw file bytes, then the closing delimiter. Then it reads the status and drains the
 * response. IOExceptions are printed and not rethrown, so the caller never learns whether the
 * upload failed.
 */
package bravoro.sbrc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class UploadTask implements Runnable {
	final String url, fieldName, contentType;
	final File file;
	UploadTask(String url, String fieldName, File file, String contentType) {
		this.url = url;
		this.fieldName = fieldName;
		this.file = file;
		this.contentType = contentType;
	}
	@Override
	public final void run() {
		// nextInt(Integer.MAX_VALUE) yields 0 to MAX_VALUE - 1, never negative, so the suffix adds
		// no minus sign to the boundary.
		String boundary = "81bs2zoh2qkgch4hrfzbdq" + HttpAsync.random.nextInt(Integer.MAX_VALUE);
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setUseCaches(false);
			c.setDoOutput(true);
			c.setConnectTimeout(10_000);
			c.setReadTimeout(10_000);
			c.setRequestMethod("POST");
			c.setRequestProperty("Connection", "keep-alive");
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = c.getOutputStream();
			// The part header must end with a blank line (the double CRLF) so that the file bytes
			// begin the part body.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
			IoUtils.copy(new FileInputStream(file), out);
			// The closing delimiter is the boundary with a trailing "--", preceded by a CRLF that
			// ends the file bytes.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			// Reading the status code completes the request; the body is then drained and
			// discarded.
			c.getResponseCode();
			IoUtils.drain(HttpAsync.openStream(c));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.disconnect();
		}
	}
}
