// Stand-in for the P2P proxy library's connection (com.beltenor.p2pproxy.JP2PConnection).
package com.beltenor.p2pproxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;

/**
 * A byte stream to the counterpart, relayed by the signalling server.
 */
public class JP2PConnection {
	private final String peerJid;
	private final JP2PConnectionListener listener;
	private Socket socket;
	private Map<String, String> condition;
	private boolean closed = false;

	JP2PConnection(String peerJid, JP2PConnectionListener listener) {
		this.peerJid = peerJid;
		this.listener = listener;
	}

	void connected(Socket socket, Map<String, String> condition) {
		this.socket = socket;
		this.condition = condition;
	}

	public String getPeerJid() {
		return peerJid;
	}

	/** What the counterpart asked for (targetIp, targetPort, path), empty if nothing. */
	public Map<String, String> getCondition() {
		return condition;
	}

	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	/** Ends the relay and tells the listener (err 0, or the error that ended it). */
	public void close() {
		close(0);
	}

	void close(int err) {
		synchronized (this) {
			if (closed)
				return;
			closed = true;
		}
		try {
			if (socket != null)
				socket.close();
		} catch (IOException ignored) {
		}
		if (listener != null)
			listener.onDisconnect(this, err);
	}
}
