// Stand-in for the P2P proxy's signalling server: logs proxies in and relays TCP streams between two of them.
package com.beltenor.p2pproxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Line protocol (UTF-8 lines, fields split by one space, each field URL-encoded):
 * <pre>
 * session socket: LOGIN jid password          -> OK clientAddress | ERR reason; open while logged in
 * relay socket:   RELAY jid peerJid condition -> (when peerJid sends RELAY peerJid jid ...)
 *                 CONNECTED otherJid otherCondition, then raw bytes both ways | ERR reason
 * </pre>
 * A condition is "key=value&amp;..." (URL-encoded keys and values) or empty. A jid without a
 * resource matches the bare part of the other.
 * Run: java -cp stubs-lib.jar com.beltenor.p2pproxy.SignallingServer [port (5001)] [bindAddress (127.0.0.1)]
 */
public class SignallingServer {
	private final ServerSocket serverSocket;
	// logged-in jid -> its session socket
	private final Map<String, Socket> sessions = new ConcurrentHashMap<String, Socket>();
	private final List<Relay> waiting = new ArrayList<Relay>();

	public SignallingServer(InetAddress bindAddress, int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, bindAddress);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5001;
		InetAddress bindAddress = InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1");
		SignallingServer server = new SignallingServer(bindAddress, port);
		System.out.println("Signalling server on " + bindAddress.getHostAddress() + ":" + server.getPort());
		server.serve();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Serves in a background thread. */
	public void start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				serve();
			}
		}, "SignallingServer");
		thread.setDaemon(true);
		thread.start();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	/** Accepts connections until the server socket closes. */
	public void serve() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				startThread(new Runnable() {
					public void run() {
						handle(socket);
					}
				});
			} catch (IOException e) {
				if (!serverSocket.isClosed())
					e.printStackTrace();
			}
		}
	}

	private void handle(Socket socket) {
		try {
			String[] request = readLine(socket.getInputStream());
			if (request != null && "LOGIN".equals(request[0]) && request.length >= 2 && request[1].length() > 0) {
				session(socket, request[1]);
				return;
			}
			if (request != null && "RELAY".equals(request[0]) && request.length >= 3) {
				if (!sessions.containsKey(request[1])) {
					writeLine(socket.getOutputStream(), "ERR", "not-logged-in");
					socket.close();
					return;
				}
				pair(new Relay(socket, request[1], request[2], request.length > 3 ? request[3] : ""));
				return;
			}
			writeLine(socket.getOutputStream(), "ERR", "bad-request");
			socket.close();
		} catch (IOException e) {
			closeQuietly(socket);
		}
	}

	/** Keeps the jid logged in while its socket is open. */
	private void session(Socket socket, String jid) throws IOException {
		sessions.put(jid, socket);
		try {
			writeLine(socket.getOutputStream(), "OK", socket.getInetAddress().getHostAddress());
			InputStream in = socket.getInputStream();
			while (in.read() != -1)
				;
		} finally {
			sessions.remove(jid, socket);
			closeQuietly(socket);
		}
	}

	private void pair(Relay relay) throws IOException {
		Relay other = null;
		synchronized (waiting) {
			for (Relay w : waiting) {
				if (matches(w.jid, relay.peer) && matches(relay.jid, w.peer)) {
					other = w;
					break;
				}
			}
			if (other == null) {
				waiting.add(relay);
				return;
			}
			waiting.remove(other);
		}
		try {
			writeLine(relay.socket.getOutputStream(), "CONNECTED", other.jid, other.condition);
			writeLine(other.socket.getOutputStream(), "CONNECTED", relay.jid, relay.condition);
		} catch (IOException e) {
			closeQuietly(relay.socket);
			closeQuietly(other.socket);
			return;
		}
		pump(relay.socket, other.socket);
		pump(other.socket, relay.socket);
	}

	/** Copies bytes from one socket to the other; when either side ends both are closed. */
	private void pump(final Socket from, final Socket to) {
		startThread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[8192];
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						out.flush();
					}
				} catch (IOException ignored) {
				} finally {
					closeQuietly(from);
					closeQuietly(to);
				}
			}
		});
	}

	static boolean matches(String jid, String wanted) {
		if (jid.equalsIgnoreCase(wanted))
			return true;
		if (jid.indexOf('/') < 0 || wanted.indexOf('/') < 0)
			return bare(jid).equalsIgnoreCase(bare(wanted));
		return false;
	}

	private static String bare(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	private static void startThread(Runnable runnable) {
		Thread thread = new Thread(runnable, "SignallingServer connection");
		thread.setDaemon(true);
		thread.start();
	}

	static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	/** Writes one line of URL-encoded fields. */
	static void writeLine(OutputStream out, String... fields) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				line.append(' ');
			line.append(URLEncoder.encode(fields[i] == null ? "" : fields[i], "UTF-8"));
		}
		line.append('\n');
		out.write(line.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Reads one line byte by byte (relayed bytes after it stay unread); null at end of stream. */
	static String[] readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b == -1) {
				if (line.size() == 0)
					return null;
				break;
			}
			if (b != '\r')
				line.write(b);
		}
		String[] fields = new String(line.toByteArray(), StandardCharsets.UTF_8).split(" ", -1);
		for (int i = 0; i < fields.length; i++)
			fields[i] = URLDecoder.decode(fields[i], "UTF-8");
		return fields;
	}

	private static class Relay {
		final Socket socket;
		final String jid;
		final String peer;
		final String condition;

		Relay(Socket socket, String jid, String peer, String condition) {
			this.socket = socket;
			this.jid = jid;
			this.peer = peer;
			this.condition = condition;
		}
	}
}
