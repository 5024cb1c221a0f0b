// Stand-in for the P2P proxy library's proxy (com.beltenor.p2pproxy.DefaultJP2PProxy): login and TCP relay through SignallingServer.
package com.beltenor.p2pproxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;

/**
 * Logs into the signalling server of the settings (state 0 idle, 1 connecting, 2 online) and
 * opens relayed connections to a counterpart; see SignallingServer for the line protocol. The
 * side that registered a listener serves the counterpart: the bytes of the relay go to the
 * targetIp:targetPort it asked for (connectCounterpart) and the answers come back.
 * Error codes given to the callbacks: 1 network failure or connection lost, 2 login refused,
 * 3 relay refused.
 */
public class DefaultJP2PProxy {
	private static final int CONNECT_TIMEOUT = 10000;

	private volatile int state = 0;
	private volatile JP2PSettings settings;

	/** The context is not needed by this stand-in. */
	public DefaultJP2PProxy(Context context) {
	}

	public int getState() {
		return state;
	}

	public void setSettings(JP2PSettings settings) {
		this.settings = settings;
	}

	/** Logs in in the background; the result comes through onSignallingServerConnect / onSignallingServerDisconnect. */
	public void connect() {
		final JP2PSettings s = settings;
		synchronized (this) {
			if (s == null || state != 0)
				return;
			state = 1;
		}
		startThread(new Runnable() {
			public void run() {
				login(s);
			}
		});
	}

	private void login(JP2PSettings s) {
		int err = 1;
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(s.signallingHost, s.signallingPort), CONNECT_TIMEOUT);
			SignallingServer.writeLine(socket.getOutputStream(), "LOGIN", s.getJid(), s.password);
			InputStream in = socket.getInputStream();
			String[] reply = SignallingServer.readLine(in);
			if (reply != null && "OK".equals(reply[0])) {
				state = 2;
				onSignallingServerConnect(reply.length > 1 ? reply[1] : null);
				// the session lasts as long as the socket
				while (in.read() != -1)
					;
			} else {
				err = 2;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			SignallingServer.closeQuietly(socket);
		}
		state = 0;
		onSignallingServerDisconnect(err, 0);
	}

	/** Outgoing transfer: waits until peerJid joins the relay (connectCounterpart on its side). */
	public void registerConnectionListener(String peerJid, JP2PConnectionListener listener) {
		relay(peerJid, null, listener);
	}

	/** Incoming transfer: joins the relay of cond's peerJid, handing it targetIp, targetPort and path. */
	public void connectCounterpart(Map<String, String> cond, JP2PConnectionListener listener) {
		relay(cond.get("peerJid"), cond, listener);
	}

	private void relay(final String peerJid, final Map<String, String> cond, final JP2PConnectionListener listener) {
		final JP2PSettings s = settings;
		final JP2PConnection conn = new JP2PConnection(peerJid, listener);
		startThread(new Runnable() {
			public void run() {
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(s.signallingHost, s.signallingPort), CONNECT_TIMEOUT);
					SignallingServer.writeLine(socket.getOutputStream(), "RELAY", s.getJid(), peerJid, encode(cond));
					String[] reply = SignallingServer.readLine(socket.getInputStream());
					if (reply == null || !"CONNECTED".equals(reply[0])) {
						SignallingServer.closeQuietly(socket);
						conn.close(3);
						return;
					}
					conn.connected(socket, decode(reply.length > 2 ? reply[2] : ""));
					// the side that registered serves the target the counterpart asked for
					if (cond == null && conn.getCondition().containsKey("targetPort"))
						forward(conn);
				} catch (IOException e) {
					e.printStackTrace();
					SignallingServer.closeQuietly(socket);
					conn.close(1);
					return;
				}
				if (listener != null)
					listener.onConnect(conn);
			}
		});
	}

	/** Connects to the counterpart's targetIp:targetPort and copies bytes both ways until either side ends. */
	private static void forward(JP2PConnection conn) throws IOException {
		Map<String, String> target = conn.getCondition();
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(target.get("targetIp"), Integer.parseInt(target.get("targetPort"))), CONNECT_TIMEOUT);
		copy(conn.getInputStream(), socket.getOutputStream(), conn, socket);
		copy(socket.getInputStream(), conn.getOutputStream(), conn, socket);
	}

	private static void copy(final InputStream in, final OutputStream out, final JP2PConnection conn, final Socket socket) {
		startThread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[8192];
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						out.flush();
					}
				} catch (IOException ignored) {
				} finally {
					SignallingServer.closeQuietly(socket);
					conn.close();
				}
			}
		});
	}

	/** Called when the login succeeded; peerIP is this host's address as the server sees it. */
	public void onSignallingServerConnect(String peerIP) {
	}

	/** Called when the login failed or the session ended. */
	public void onSignallingServerDisconnect(int err, int subcode) {
	}

	private static String encode(Map<String, String> cond) throws UnsupportedEncodingException {
		StringBuilder s = new StringBuilder();
		if (cond != null) {
			for (Map.Entry<String, String> e : cond.entrySet()) {
				if (e.getValue() == null || "peerJid".equals(e.getKey()))
					continue;
				if (s.length() > 0)
					s.append('&');
				s.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return s.toString();
	}

	private static Map<String, String> decode(String s) throws UnsupportedEncodingException {
		Map<String, String> cond = new HashMap<String, String>();
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				cond.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return cond;
	}

	private static void startThread(Runnable runnable) {
		Thread thread = new Thread(runnable, "DefaultJP2PProxy");
		thread.setDaemon(true);
		thread.start();
	}
}
