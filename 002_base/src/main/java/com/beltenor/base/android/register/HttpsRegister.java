/*
 * Sends a URL-encoded form by POST to the registration URL plus a path and wraps the status and
 * body in an HttpsResponseInfo. registerUser and registerDevice only name the fields. post builds
 * the form, opens the connection, writes the form and reads whichever stream the status selects.
 */
package com.beltenor.base.android.register;

import com.beltenor.base.android.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers users and devices at the registration server (setting igrs.register.url; https or
 * http as the setting says): a form POST to &lt;url&gt;/user or &lt;url&gt;/device. The status
 * is the answer: 200 registered; a user: 421 exists already, 422 refused; a device: 424 exists
 * already. Never null: a failed request gives -1 and the error.
 */
public class HttpsRegister {
	/**
	 * Fifteen seconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 15 * 1000;

	public static HttpsResponseInfo registerUser(String userid, String password) {
		return post("/user", new String[] { "userid", userid, "password", password });
	}

	public static HttpsResponseInfo registerDevice(String deviceid, String devicePass, String verifycode,
			String vendorCode, String model, String type, String vendorToken) {
		return post("/device", new String[] { "deviceid", deviceid, "password", devicePass, "verifycode", verifycode,
				"vendorcode", vendorCode, "model", model, "type", type, "vendortoken", vendorToken });
	}

	private static HttpsResponseInfo post(String path, String[] fields) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// fields alternate name and value, and a null value drops the pair. For example,
			// registerDevice with a null verifycode sends six fields instead of seven.
			for (int i = 0; i < fields.length; i += 2) {
				if (fields[i + 1] == null)
					continue;
				if (form.length() > 0)
					form.append('&');
				form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			// The setting is trimmed before the path is appended, so whitespace around it does not
			// end up inside the URL.
			conn = (HttpURLConnection) new URL(Config.getKey("igrs.register.url").trim() + path).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Statuses of 400 and above, such as 421 or 424, come on the error stream.
			// getErrorStream can give null, and the text is then empty.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			return new HttpsResponseInfo(code, in == null ? "" : read(in));
		} catch (IOException e) {
			// Any I/O failure, a timeout included, becomes code -1 with the exception's text
			// instead of being thrown.
			return new HttpsResponseInfo(-1, String.valueOf(e));
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1;)
			bytes.write(buf, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}
}
