// Stand-in for the upgrade server that ProviderRemoteService asks through StackProtocolCheck: the stack's version and its file.
package com.beltenor.stubs.upgrade;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Plain HTTP GETs (setting upgradeAdress = http://host:port):
 * <pre>
 * /VersionQuery?appName=...  -> 200 &lt;rsp stat="ok"&gt;&lt;fileName/&gt;&lt;fileSize/&gt;&lt;fileVersion/&gt;&lt;/rsp&gt;
 * /&lt;fileName&gt;               -> 200 the file | 404
 * </pre>
 * Run: java -cp stubs-upgrade.jar com.beltenor.stubs.upgrade.UpgradeServer file version [port (8090)] [bindAddress (127.0.0.1)]
 */
public class UpgradeServer {
	private final HttpServer server;

	public UpgradeServer(InetAddress bindAddress, int port, final File file, final String version) throws IOException {
		server = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				if ("/VersionQuery".equals(path)) {
					answer(exchange, 200, ("<rsp stat=\"ok\"><fileName>" + file.getName() + "</fileName><fileSize>" + file.length()
							+ "</fileSize><fileVersion>" + version + "</fileVersion></rsp>").getBytes(StandardCharsets.UTF_8));
				} else if (path.equals("/" + file.getName())) {
					answer(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					answer(exchange, 404, new byte[0]);
				}
			}
		});
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 8090;
		InetAddress bindAddress = InetAddress.getByName(args.length > 3 ? args[3] : "127.0.0.1");
		UpgradeServer server = new UpgradeServer(bindAddress, port, new File(args[0]), args[1]);
		server.start();
		System.out.println("Upgrade server on " + bindAddress.getHostAddress() + ":" + server.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
