// Stand-in for the WAN registration server that the factory library's HttpsRegister calls: registers users and devices.
package com.beltenor.stubs.register;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Plain HTTP (the setting igrs.register.url says http). Form POSTs (UTF-8, x-www-form-urlencoded):
 * <pre>
 * /register/user    userid, password                     -> 200 registered | 421 user exists | 422 field missing
 * /register/device  deviceid, password, verifycode, type (others as sent) -> 200 registered | 424 device exists | 422 field missing
 * </pre>
 * Each new account goes to Accounts under its XMPP node: a user id escaped as XEP-0106 says, a
 * device id as it is; so the XMPP server can take them (give it an Accounts of its own).
 * Run: java -cp stubs-register.jar:smack.jar com.beltenor.stubs.register.RegisterServer [port (8445)] [bindAddress (127.0.0.1)]
 */
public class RegisterServer {
	/** Where registered accounts go. */
	public interface Accounts {
		/** adds the account; false when the node has one already */
		boolean add(String node, String password);

		/** adds a device's account with the verifycode it registered with (its bind code); false as add */
		default boolean addDevice(String node, String password, String verifycode, String type) {
			return add(node, password);
		}
	}

	/** Accounts kept in memory. */
	public static class MemoryAccounts implements Accounts {
		private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

		public boolean add(String node, String password) {
			return passwords.putIfAbsent(node, password) == null;
		}
	}

	private final HttpServer server;
	private final Accounts accounts;

	public RegisterServer(InetAddress bindAddress, int port, Accounts accounts) throws IOException {
		this.accounts = accounts;
		server = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
		server.createContext("/register/user", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = readForm(exchange);
				String userid = form.get("userid");
				String password = form.get("password");
				if (isEmpty(userid) || isEmpty(password))
					answer(exchange, 422, "userid and password wanted");
				else if (!RegisterServer.this.accounts.add(StringUtils.escapeNode(userid), password))
					answer(exchange, 421, "user exists");
				else
					answer(exchange, 200, "user registered");
			}
		});
		server.createContext("/register/device", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = readForm(exchange);
				String deviceid = form.get("deviceid");
				String password = form.get("password");
				if (isEmpty(deviceid) || isEmpty(password))
					answer(exchange, 422, "deviceid and password wanted");
				else if (!RegisterServer.this.accounts.addDevice(deviceid, password, form.get("verifycode"), form.get("type")))
					answer(exchange, 424, "device exists");
				else
					answer(exchange, 200, "device registered");
			}
		});
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8445;
		InetAddress bindAddress = InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1");
		RegisterServer server = new RegisterServer(bindAddress, port, new MemoryAccounts());
		server.start();
		System.out.println("Register server on http://" + bindAddress.getHostAddress() + ":" + server.getPort() + "/register");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		if (!"POST".equals(exchange.getRequestMethod()))
			return form;
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1;)
			bytes.write(buf, 0, n);
		for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int code, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
