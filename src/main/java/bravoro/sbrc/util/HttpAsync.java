/*
 * Entry points for HTTP work on a given executor. submitFetch parses the URL. A valid URL becomes
 * a FetchTask, and a malformed one becomes a FailedFetchTask, so its handler still receives null
 * through the executor. The handler passed in decides what the future yields: nothing useful,
 * bytes or parsed JSON.
 */
package bravoro.sbrc.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class HttpAsync {
	/**
	 * getInputStream throws on error statuses, so the error stream is used instead; that stream
	 * may be null.
	 */
	static InputStream openStream(HttpURLConnection c) {
		try {
			return c.getInputStream();
		} catch (IOException e) {
			return c.getErrorStream();
		}
	}
	public static Future submitFetch(ExecutorService exec, String url, ResponseHandler handler) {
		URL u;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			return exec.submit(new FailedFetchTask(handler));
		}
		return exec.submit(new FetchTask(u, handler));
	}
	private static final ResponseHandler discardHandler = new DiscardHandler();
	public static void submitDiscard(ExecutorService exec, String url) {
		submitFetch(exec, url, discardHandler);
	}
	private static final ResponseHandler bytesHandler = new BytesHandler();
	public static Future submitBytes(ExecutorService exec, String url) {
		return submitFetch(exec, url, bytesHandler);
	}
	public static Future submitJson(ExecutorService exec, String url, ResponseHandler handler) {
		return submitFetch(exec, url, new JsonHandler(handler));
	}
	/**
	 * The future from submit is dropped, so callers get no result or error back from an upload.
	 */
	public static void uploadFile(ExecutorService exec, String url, String fieldName, String contentType, File file) {
		exec.submit(new UploadTask(url, fieldName, file, contentType));
	}
	/**
	 * Shared generator; UploadTask uses it for the numeric suffix of its multipart boundary.
	 */
	static final Random random = new Random();
}
