/*
 * Posts a user name and password as a URL-encoded form to the login address stored in the
 * setting_infos preferences, and returns the reply body as text. A missing address, a non-200
 * status and any I/O failure all surface as NetworkErrorException.
 */
package com.beltenor.base.lenovo.netdesk;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.beltenor.base.ProviderRemoteService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Logs a user in to the cloud login server (setting cloudLoginAdress); the answer is JSON
 * holding "token".
 */
public class LenAccessCloudManager {
	private static final int TIMEOUT = 15 * 1000;

	public LenAccessCloudManager() {
	}

	/**
	 * A null application context and an empty stored address both fail before any connection is
	 * opened. String.valueOf turns a null user or password into the text "null" before it is
	 * encoded.
	 */
	public String loginCloud(String user, String password) throws NetworkErrorException {
		Context context = ProviderRemoteService.getAroundApplicatinContext();
		String address = context == null ? "" : context.getSharedPreferences("setting_infos", Context.MODE_PRIVATE)
				.getString("cloudLoginAdress", "");
		if (address.length() == 0)
			throw new NetworkErrorException("no cloud login server");
		HttpURLConnection conn = null;
		try {
			String form = "user=" + URLEncoder.encode(String.valueOf(user), "UTF-8") + "&password="
					+ URLEncoder.encode(String.valueOf(password), "UTF-8");
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body is written and closed before getResponseCode is called, because asking for
			// the response completes the request.
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200)
				throw new NetworkErrorException("cloud login answered " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;)
				bytes.write(buf, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} catch (java.io.IOException e) {
			throw new NetworkErrorException(e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
