package com.welvero.jds.stubs.xmpp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the account portal of the WAN's XMPP server (plain HTTP, form-encoded), on the same
 * accounts as the XMPP server:
 * <ul>
 * <li>POST /user/register name, password: 200 registered, 409 name taken, 400 a field missing.</li>
 * <li>POST /user/modify name, oldPassword, password: 200 changed, 401 unknown user or wrong old
 * password, 400 a field missing.</li>
 * <li>GET /user/host?name=: 200 with the user's JID (name@domain), 404 unknown user.</li>
 * <li>POST /device/register deviceid, password, verifycode (its bind code), type: 200 registered,
 * 424 already registered, 400 a field missing.</li>
 * </ul>
 * The host field the clients send is not needed: there is one domain.
 */
class AccountPortal implements HttpHandler {
	private final IgrsXmppServer server;
	private HttpServer http;

	AccountPortal(IgrsXmppServer server) {
		this.server = server;
	}

	void start(String host, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/", this);
		http.start();
	}

	int getPort() {
		return http.getAddress().getPort();
	}

	void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
		form.putAll(parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
		String name = form.get("name");
		int code;
		String body = "";
		if (path.equals("/user/host")) {
			code = name != null && server.hasAccount(name) ? 200 : 404;
			if (code == 200)
				body = name + "@" + server.getDomain();
		} else if (path.equals("/user/register")) {
			code = missing(form, "name", "password") ? 400
					: server.registerUser(name, form.get("password")) ? 200 : 409;
		} else if (path.equals("/user/modify")) {
			code = missing(form, "name", "oldPassword", "password") ? 400
					: server.changePassword(name, form.get("oldPassword"), form.get("password")) ? 200 : 401;
		} else if (path.equals("/device/register")) {
			code = missing(form, "deviceid", "password", "verifycode") ? 400
					: server.registerDevice(form.get("deviceid"), form.get("password"), form.get("verifycode"),
							form.containsKey("type") ? form.get("type") : "") ? 200 : 424;
		} else {
			code = 404;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static boolean missing(Map<String, String> form, String... fields) {
		for (String field : fields) {
			if (form.get(field) == null || form.get(field).length() == 0)
				return true;
		}
		return false;
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> form = new HashMap<String, String>();
		if (encoded == null || encoded.length() == 0)
			return form;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private static byte[] read(InputStream in) throws IOException {
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}
}
