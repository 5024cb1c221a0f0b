package com.welvero.jds.stubs.xmpp;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the cloud login server that the stack's LenAccessCloudManager asks (setting
 * cloudLoginAdress), plain HTTP, on the accounts of the XMPP server: POST user, password
 * (form-encoded): 200 with {"token":"..."}, a new token each login; 401 unknown user or wrong password.
 */
public class CloudLogin implements HttpHandler {
	private final IgrsXmppServer server;
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private String path;

	public CloudLogin(IgrsXmppServer server) {
		this.server = server;
	}

	/** listens where the URL address says; port 0 takes a free one (see getAddress) */
	public void start(String address) throws IOException {
		URI uri = URI.create(address);
		path = uri.getPath();
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		http.createContext(path, this);
		http.start();
	}

	/** the URL it answers at */
	public String getAddress() {
		return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + path;
	}

	public void stop() {
		http.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		byte[] body = new byte[0];
		int code = 401;
		if (form.get("user") != null && server.checkPassword(form.get("user"), form.get("password"))) {
			code = 200;
			body = ("{\"token\":\"" + new BigInteger(128, random).toString(16) + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
