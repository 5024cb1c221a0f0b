// Stand-in for the weather server that the app's MainActivity asks for the weather of the chosen city.
package stubs.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP GET (the app's setting weatherUrl = http://host:port/weather?citycode=):
 * <pre>
 * /weather?citycode=CODE  -> 200 the weather JSON of that city | 404 for a city it does not know
 * </pre>
 * The weather comes from a data file, one city a line: its code, a space, its JSON (weather.txt beside
 * this class unless a file is named).
 * Run: java -cp stubs-weather.jar stubs.weather.WeatherServer [port (8092)] [dataFile] [bindAddress (127.0.0.1)]
 */
public class WeatherServer {
	private final HttpServer server;
	private final Map<String, String> weather = new HashMap<String, String>();

	public WeatherServer(InetAddress bindAddress, int port, InputStream data) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.startsWith("#") && line.indexOf(' ') > 0)
				weather.put(line.substring(0, line.indexOf(' ')), line.substring(line.indexOf(' ') + 1));
		}
		in.close();
		server = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
		server.createContext("/weather", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getQuery();
				String json = query != null && query.startsWith("citycode=") ? weather.get(query.substring(9)) : null;
				byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(json == null ? 404 : 200, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8092;
		InputStream data = args.length > 1 ? new FileInputStream(args[1]) : WeatherServer.class.getResourceAsStream("weather.txt");
		InetAddress bindAddress = InetAddress.getByName(args.length > 2 ? args[2] : "127.0.0.1");
		new WeatherServer(bindAddress, port, data).start();
		System.out.println("Weather server on " + bindAddress.getHostAddress() + ":" + port);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
