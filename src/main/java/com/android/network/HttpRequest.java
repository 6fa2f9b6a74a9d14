/*
 * Runs one HTTP exchange on a worker thread and reports it back on the main thread. execute shows
 * a spinner dialog, starts a thread that calls fetch, and posts the result to a main-looper
 * Handler. That Handler dismisses the dialog before calling the listener, so the listener may
 * touch the UI. fetch opens the connection, adds the headers, and switches to a form POST only
 * when postData is non-null. It turns every outcome, including I/O failures, into a
 * NetworkResponse, and read drains a stream into a UTF-8 string.
 */
package com.android.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP request: a GET, or a form POST when post data is given. It runs off
 * the main thread while a wait message is shown, then hands the response to the
 * listener on the main thread. A failed connection is answered as a response
 * too, never thrown.
 */
public class HttpRequest {
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds: 30 seconds each.
	 */
	private static final int TIMEOUT = 30 * 1000;

	public interface ResponseListener {
		/**
		 * Called on the main thread with the result; execute ignores the boolean it returns.
		 */
		boolean handleResponse(NetworkResponse response);
	}

	private final Context context;
	private final URL url;
	private final ResponseListener listener;
	private final Map<String, String> headers;
	private final String postData;

	public HttpRequest(Context context, String url, ResponseListener listener)
			throws MalformedURLException {
		this(context, url, listener, null, null);
	}

	public HttpRequest(Context context, String url, ResponseListener listener,
			Map<String, String> headers, String postData)
			throws MalformedURLException {
		this.context = context;
		// Parsing here makes a malformed address fail in the constructor, before any dialog or
		// thread exists.
		this.url = new URL(url);
		this.listener = listener;
		this.headers = headers;
		this.postData = postData;
	}

	public void execute(String waitMessage) {
		final ProgressDialog wait = ProgressDialog.show(context, null, waitMessage,
				true);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking network call runs off the main thread; fetch catches IOException,
				// so an I/O failure still reaches the post below.
				final NetworkResponse response = fetch();
				main.post(new Runnable() {
					@Override
					public void run() {
						// The spinner is dismissed before the listener runs, so any dialog the
						// listener opens is not left under it.
						wait.dismiss();
						listener.handleResponse(response);
					}
				});
			}
		}).start();
	}

	private NetworkResponse fetch() {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet())
					con.setRequestProperty(header.getKey(), header.getValue());
			}
			// Headers are applied first, so for a POST the Content-Type set below replaces any
			// Content-Type given in headers.
			if (postData != null) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(postData.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request if it has not been sent yet, and blocks until the
			// status line arrives.
			int status = con.getResponseCode();
			// Only 200 counts as success; any other code, even another 2xx, goes to the error
			// branch with a null body.
			if (status == HttpURLConnection.HTTP_OK)
				return new NetworkResponse(status, read(con.getInputStream()), null);
			// getErrorStream can be null when the server sent no error body, hence the fallback
			// text, e.g. "HTTP 404".
			InputStream error = con.getErrorStream();
			return new NetworkResponse(status, null,
					error != null ? read(error) : "HTTP " + status);
		} catch (SocketTimeoutException e) {
			// This catch must come before the IOException catch because SocketTimeoutException is
			// a subclass of it; a timeout is reported as status 408.
			return new NetworkResponse(408, null, e.toString());
		} catch (IOException e) {
			// Status 0 marks that no HTTP answer was obtained at all.
			return new NetworkResponse(0, null, e.toString());
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads until the end of the stream and holds the whole body before decoding, so a
		// multi-byte UTF-8 character split across two buffer reads still decodes correctly.
		while ((n = in.read(buffer)) > 0)
			text.write(buffer, 0, n);
		in.close();
		return text.toString("UTF-8");
	}
}
