/*
 * Holds one shared portal address and builds plain HTTP requests against it. initServerConfig must
 * succeed before any request; until then open throws IOException, which queryfullHostName turns
 * into "" and register or modifyUser pass on to the caller. Each request opens its own connection
 * with 15-second timeouts and disconnects it when done.
 */
package com.beltenor.base.wan;

import android.content.SharedPreferences;

import com.beltenor.base.wan.assets.AssetUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP client of the account portal: register, change password, look up a user's host. The
 * portal's address comes from the settings (httpServer, httpPort).
 */
public class AccountAccessManager {
	private static final int TIMEOUT = 15 * 1000;
	private static AccountAccessManager instance = new AccountAccessManager();

	private String httpServer;
	private int httpPort;
	private int httpsPort;

	private AccountAccessManager() {
	}

	public static AccountAccessManager getInstance() {
		return instance;
	}

	/**
	 * Missing keys default to "" and 0, which the overload rejects. An unconfigured preferences
	 * file therefore returns false and leaves any earlier address in place.
	 */
	public boolean initServerConfig(SharedPreferences prefs) {
		return initServerConfig(prefs.getString("httpServer", ""), prefs.getInt("httpPort", 0),
				prefs.getInt("httpsPort", 0));
	}

	public synchronized boolean initServerConfig(String httpServer, int httpPort, int httpsPort) {
		if (httpServer == null || httpServer.length() == 0 || httpPort <= 0)
			return false;
		this.httpServer = httpServer;
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
		return true;
	}

	/** the user's full JID on the server, or "" when the portal does not know it */
	public String queryfullHostName(String user) {
		try {
			// String.valueOf turns a null user into "null" instead of failing. The name is
			// URL-encoded so that characters like '&' stay inside the query value.
			HttpURLConnection conn = open("/user/host?name=" + URLEncoder.encode(String.valueOf(user), "UTF-8"));
			try {
				if (conn.getResponseCode() != 200)
					return "";
				return read(conn.getInputStream()).trim();
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** changes the password; the HTTP status, 200 when done */
	public int modifyUser(AssetUser user) throws IOException {
		return post("/user/modify", user);
	}

	/** registers the user; the HTTP status, 200 when done */
	public int register(AssetUser user) throws IOException {
		return post("/user/register", user);
	}

	private int post(String path, AssetUser user) throws IOException {
		StringBuilder form = new StringBuilder();
		// Fields whose getter returns null are left out, so a register without oldPassword sends
		// only name, password and host. For example, name "a b" and password "x&y" become
		// name=a+b&password=x%26y followed by the host field.
		addField(form, "name", user.getName());
		addField(form, "password", user.getPassword());
		addField(form, "oldPassword", user.getOldPassword());
		addField(form, "host", user.getHost());
		HttpURLConnection conn = open(path);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Closing the stream before getResponseCode sends the body. Error statuses such as 404
			// come back as plain numbers here, because only reading the response body would throw
			// for them.
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}

	private void addField(StringBuilder form, String name, String value) throws IOException {
		if (value == null)
			return;
		if (form.length() > 0)
			form.append('&');
		form.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	private synchronized HttpURLConnection open(String path) throws IOException {
		if (httpServer == null)
			throw new IOException("no portal configured");
		HttpURLConnection conn = (HttpURLConnection) new URL("http", httpServer, httpPort, path).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/**
	 * Gathers every byte before decoding as UTF-8, so a multi-byte character split across two
	 * reads still decodes correctly. The stream is closed here.
	 */
	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1;)
			bytes.write(buf, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}
}
